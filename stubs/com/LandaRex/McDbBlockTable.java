// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a block table, only created by id (new McDbBlockTable(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbBlockTable extends McDbObject {
    public McDbBlockTable(long lId) {
        super(lId);
    }
}
