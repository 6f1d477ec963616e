// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a text style table, only created by id (new McDbTextStyleTable(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbTextStyleTable extends McDbObject {
    public McDbTextStyleTable(long lId) {
        super(lId);
    }
}
