// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a 3D polyline entity, only created by id (new McDb3DPolyline(id)) in MxFunction.objectIdToObject / McDbDatabase.
package com.LandaRex;

public class McDb3DPolyline extends McDbCurve {
    public McDb3DPolyline(long lId) {
        super(lId);
    }
}
