// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a single-line text entity, only created by id (new McDbText(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbText extends McDbEntity {
    public McDbText(long lId) {
        super(lId);
    }
}
