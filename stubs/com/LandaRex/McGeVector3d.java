// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a plain 3D vector value (public x, y, z; McGeVector3d()).
package com.LandaRex;

public class McGeVector3d {
    public double x;
    public double y;
    public double z;

    public McGeVector3d() {
    }
}
