// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a block reference entity, only created by id (new McDbBlockReference(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbBlockReference extends McDbEntity {
    public McDbBlockReference(long lId) {
        super(lId);
    }
}
