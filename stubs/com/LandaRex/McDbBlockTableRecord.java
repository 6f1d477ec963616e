// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a block table record, only created by id (new McDbBlockTableRecord(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbBlockTableRecord extends McDbObject {
    public McDbBlockTableRecord(long lId) {
        super(lId);
    }
}
