// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a multi-line text entity, only created by id (new McDbMText(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbMText extends McDbEntity {
    public McDbMText(long lId) {
        super(lId);
    }
}
