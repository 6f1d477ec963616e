// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a line entity; GarrobexCADActivity uses the inherited McDbCurve getStartPoint()/getEndPoint()
// and McDbEntity setColor(r, g, b).
package com.LandaRex;

public class McDbLine extends McDbCurve {
    public McDbLine(long lId) {
        super(lId);
    }
}
