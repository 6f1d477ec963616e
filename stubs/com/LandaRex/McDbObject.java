// Stand-in for the CAD engine (the LandaRex drawing library, native libmxdrawobj; no registry serves it), written from
// the project's calls: the base of every drawing object wrapper (McDbEntity, McDbDictionary, McDbLayerTable, ...),
// an object id m_lId, isEntity()/isCurve() overridden by the subclasses, getTypeName() (GarrobexCADActivity).
package com.LandaRex;

public class McDbObject {
    protected long m_lId;   // object id in the current drawing

    public McDbObject(long lId) {
        m_lId = lId;
    }

    public boolean isEntity() {
        return false;
    }

    public boolean isCurve() {
        return false;
    }

    /**
     * 获得对象的类型名，如 "McDbPolyline"
     */
    public String getTypeName() {
        return MxFunction.getTypeName(m_lId);
    }
}
