// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a extension record, only created by id (new McDbXrecord(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbXrecord extends McDbObject {
    public McDbXrecord(long lId) {
        super(lId);
    }
}
