// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a block attribute entity, only created by id (new McDbAttribute(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbAttribute extends McDbText {
    public McDbAttribute(long lId) {
        super(lId);
    }
}
