// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a spline entity, only created by id (new McDbSpline(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDbSpline extends McDbCurve {
    public McDbSpline(long lId) {
        super(lId);
    }
}
