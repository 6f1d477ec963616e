// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a text style table record, only created by id (new McDbTextStyleTableRecord(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbTextStyleTableRecord extends McDbObject {
    public McDbTextStyleTableRecord(long lId) {
        super(lId);
    }
}
