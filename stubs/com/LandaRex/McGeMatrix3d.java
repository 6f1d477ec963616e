// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: a transform matrix known to the engine by its pointer m_ptr (McDbEntity.transformBy).
package com.LandaRex;

public class McGeMatrix3d {
    public long m_ptr;  // engine matrix pointer
}
