// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a plain 3D point value (public x, y, z; McGePoint3d(), McGePoint3d(x, y, z); kOrigin).
package com.LandaRex;

public class McGePoint3d {
    public static final McGePoint3d kOrigin = new McGePoint3d(0, 0, 0);

    public double x;
    public double y;
    public double z;

    public McGePoint3d() {
    }

    public McGePoint3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
