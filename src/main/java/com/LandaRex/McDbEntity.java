/*
 * Base wrapper for native drawing entities identified by m_lId. It covers display properties
 * (color, layer, linetype, text style, visibility, draw order and line width), extended data,
 * geometry queries and transforms. Most methods forward to a private static native method and
 * return its result unchanged, usually as a success flag. Methods that carry geometry convert
 * between Java point or vector objects and flat double arrays in [x, y, z] order. Objects from
 * other wrappers are passed by their native handle: MxResbuf and McGeMatrix3d contribute their
 * m_ptr fields.
 */
package com.LandaRex;

public class McDbEntity extends McDbObject{
    public McDbEntity(long lId) {
        super(lId);
    }

    /**
     * Reports this object as an entity, overriding the inherited check.
     */
    @Override
    public boolean isEntity()				{ return true;	}

    /**
     * 获得圆弧的等分角度
     * @return 角度
     */
    public double arcDensityAngle() {
        return arcDensityAngle(m_lId);
    }

    /**
     * 删除扩展数据
     */
    public boolean deleteAllXData() {
        return deleteAllXData(m_lId);
    }

    /**
     * 获得图形顺序
     */
    public long drawOrder() {
        // Returns the native draw-order value, which setDrawOrder writes.
        return nativeDrawOrder(m_lId);
    }

    /**
     * 分解图元
     * @return
     */
    public long[] explode() {
        // Returns the ids of the pieces produced by exploding the entity, exactly as the native
        // call gives them.
        return explode(m_lId);
    }

    /**
     * 获得宽度
     */
    public double fixdLineWidth() {
        return fixdLineWidth(m_lId);
    }

    /**
     * 获得图元颜色
     * @return index数组，分别为r,g,b的颜色
     */
    public int[] getColor() {
        return getColor(m_lId);
    }

    /**
     * 获得颜色索引
     */
    public int getColorIndex() {
        // Reads an index-based color, as distinct from the RGB triple that getColor returns.
        return getColorIndex(m_lId);
    }

    /**
     * 获得当前图元的包围盒
     */
    public boolean getGeomExtents(McGePoint3d min, McGePoint3d max) {
        // The native result is read as six values: min x, y, z at indices 0-2 and max x, y, z at
        // indices 3-5.
        double extents[] = getGeomExtents(m_lId);
        if (extents == null) {
            return false;
        }
        // The extents are written into the objects the caller passed in. The caller therefore sees
        // the box only through non-null arguments, because a null argument is replaced by a local
        // object.
        if (min == null) {
            min = new McGePoint3d();
        }

        if (max == null) {
            max = new McGePoint3d();
        }

        min.x = extents[0];
        min.y = extents[1];
        min.z = extents[2];

        max.x = extents[3];
        max.y = extents[4];
        max.z = extents[5];


        // Returns false only when the native side returns null.
        return true;
    }

    /**
     * 获得图元是否可视
     */
    public boolean getVisibility() {
        return getVisibility(m_lId);
    }


    /**
     * 求与另一图元的交点
     * @param otherId  - 另一图元的id
     * @param nIntType - 相交类型，取值见 {@link Intersect}
     */
    public McGePoint3d[] intersectWith(long otherId, int nIntType) {
        // otherId names the second entity. nIntType takes one of the Intersect constants and
        // chooses which operands may be extended.
        double[] intersectPoint = intersectWith(m_lId, otherId, nIntType);
        if (intersectPoint == null) {
            return null;
        }
        // Fewer than three values hold no full point, so null is returned rather than an empty
        // array.
        if (intersectPoint.length < 3) {
            return null;
        }
        // Points are rebuilt from x, y, z triples, so 6 values give 2 points. A trailing partial
        // triple is dropped by the integer division and by the loop bound.
        McGePoint3d[] pointInfo = new McGePoint3d[intersectPoint.length / 3];
        int index = 0;
        for (int i = 0; i < intersectPoint.length - 2; i+=3, index++) {
            pointInfo[index] = new McGePoint3d();

            pointInfo[index].x = intersectPoint[i];
            pointInfo[index].y = intersectPoint[i + 1];
            pointInfo[index].z = intersectPoint[i + 2];

        }

        return pointInfo;
    }

    /**
     * 获得当前图元所在图层
     */
    public long layer() {
        return nativeLayer(m_lId);
    }

    /**
     * 获得当前图元所在图层名
     */
    public String layerName() {
        return nativeLayerName(m_lId);
    }

    /**
     * 获得图元的线型id
     */
    public long linetype() {
        return linetype(m_lId);
    }

    /**
     * 获得图元的线型名
     */
    public String linetypeName() {
        return linetypeName(m_lId);
    }

    /**
     * 移动图元
     * @param x    - X轴变化量
     * @param y    - Y轴变化量
     * @param z    - Z轴变化量
     * @param ddist - 移动变化的距离
     */
    public boolean move(double x,double y,double z,double ddist) {
        // x, y, z and ddist are passed to the native move unchanged.
        return move(m_lId, x,y,z,ddist);
    }

    /**
     * 获得实体法向量[x,y,z]
     */
    public McGeVector3d normal() {
        // A null native result gives a default vector rather than null.
        double normalInfo[] = normal(m_lId);
        McGeVector3d vector = new McGeVector3d();
        if (normalInfo == null) {
            return vector;
        }
        vector.x = normalInfo[0];
        vector.y = normalInfo[1];
        vector.z = normalInfo[2];
        return vector;
    }

    /**
     * 旋转图元
     * @param x    - X轴变化量
     * @param y    - Y轴变化量
     * @param angle - 旋转的角度
     */
    public boolean rotate(double x, double y, double angle) {
        // Only x and y are passed, so no z component reaches the native rotation.
        return rotate(m_lId, x, y, angle);
    }

    /**
     * 缩放实体
     * @param x    - X轴变化量
     * @param y    - Y轴变化量
     * @param z - 移动变化的距离
     */
    public boolean scale(double x,double y,double z) {
        return scale(m_lId, x,y,z);
    }

    /**
     * 设置圆弧的等分角度
     * @param angle 角度
     */
    public boolean setArcDensityAngle(double angle) {
        return setArcDensityAngle(m_lId, angle);
    }

    /**
     * 设置RGB颜色
     */
    public boolean setColor(int r,int g,int b) {
        // Each of r, g and b is passed as its own int, matching the order getColor returns.
        return setColor(m_lId, r,g,b);
    }

    /**
     * 设置图元颜色索引
     * @param ccolorIndex        图元颜色颜色索引
     * @return
     */
    public boolean setColorIndex(int ccolorIndex) {
        return setColorIndex(m_lId, ccolorIndex);
    }

    /**
     * 设置图形顺序
     */
    public boolean setDrawOrder(long nVal) {
        // Stores nVal as the native draw order that drawOrder later reads back.
        return nativeSetDrawOrder(m_lId, nVal);
    }

    /**
     * 设置宽度
     */
    public boolean setFixdLineWidth(double dLineWid) {
        return setFixdLineWidth(m_lId, dLineWid);
    }

    /**
     * 设置图层
     * @param id
     * @return
     */
    public boolean setLayer(long id) {
        return nativesetLayer(m_lId, id);
    }

    /**
     * 按名称设置图层
     * @param lpszLataName
     * @return
     */
    public boolean setLayerName(String lpszLataName) {
        return nativesetLayerName(m_lId, lpszLataName);
    }

    /**
     * 设置线型
     */
    public boolean setLinetype(long id) {
        return setLinetype(m_lId, id);
    }

    /**
     * 按名称设置线型
     */
    public boolean setLinetypeName(String lpszLine) {
        return setLinetypeName(m_lId, lpszLine);
    }

    /**
     * 设置法线
     */
    public void setNormal(McGeVector3d normal) {
        // The normal is packed as [x, y, z]. The native call returns nothing, so this method
        // cannot report failure.
        double normalArr[] = new double[3];
        normalArr[0] = normal.x;
        normalArr[1] = normal.y;
        normalArr[2] = normal.z;
        setNormal(m_lId, normalArr);
    }

    /**
     * 设置文字样式
     */
    public boolean setTextStyle(long id) {
        return setTextStyle(m_lId, id);
    }

    /**
     * 设置文字样式
     */
    public boolean setTextStyleName(String lpszStyleName) {
        return setTextStyleName(m_lId, lpszStyleName);
    }

    /**
     * 设置图元是否可视
     */
    public boolean setVisibility(boolean bVisible) {
        return setVisibility(m_lId, bVisible);
    }

    /**
     * 设置扩展数据
     */
    public boolean setXData(MxResbuf pResbuf) {
        // Only the native handle in the resbuf's m_ptr is passed, and pResbuf must be non-null
        // because it is dereferenced.
        long ptr = pResbuf.m_ptr;
        return nativesetXData(m_lId, ptr);
    }

    /**
     * 获得当前图元字体id
     */
    public long textStyle() {
        return textStyle(m_lId);
    }

    /**
     * 获得当前图元字体名
     */
    public String textStyleName() {
        return textStyleName(m_lId);
    }

    /**
     * 对实体进行变换矩阵旋转
     * @param matrix - 变换矩阵
     * @return 是否变换成功
     */
    public boolean transformBy(McGeMatrix3d matrix) {
        // Only the matrix's native handle m_ptr is passed, so the matrix must already hold a
        // native object.
        return transformBy(m_lId, matrix.m_ptr);
    }

    /**
     * 获得扩展数据
     */
    public MxResbuf xData(String lpszAppName) {
        // The returned handle is wrapped in a new MxResbuf whatever its value, so this method
        // never returns null.
        long ptr = nativexData(m_lId, lpszAppName);
        return new MxResbuf(ptr);
    }




    /**
     * 相交类型
     */
    public interface Intersect {
        int kOnBothOperands = 0;     //延长操作无效
        int kExtendThis     = 1 ; //延长线单侧延长
        int kExtendArg      = 2 ;  //延长实体单侧延长
        int kExtendBoth     = 3 ; //两侧延长
    }

    /**
     * Each native declaration takes the entity id first. Several share a name with a public method
     * and differ from it only by that leading long.
     */
    private static native double arcDensityAngle(long lId);
    private static native boolean deleteAllXData(long lId);
    private static native long nativeDrawOrder(long lId);
    private static native long[] explode(long lId);
    private static native double fixdLineWidth(long lId);
    private static native int[] getColor(long lId);
    private static native int  getColorIndex(long lId);
    private static native double[] getGeomExtents(long lId);
    private static native boolean getVisibility(long lId);
    private static native double[] intersectWith(long lId, long intId, int nIntType);
    private static native long nativeLayer(long lId);
    private static native String nativeLayerName(long lId);
    private static native long linetype(long lId);
    private static native String linetypeName(long lId);
    private static native boolean move(long lId,double x,double y,double z,double ddist);
    private static native double[] normal(long lId);
    private static native boolean rotate(long lId, double x, double y, double angle);
    private static native boolean scale(long lId,double x,double y,double z);
    private static native boolean setArcDensityAngle(long lId, double angle);
    private static native boolean setColor(long lId,int r,int g,int b);
    private static native boolean setColorIndex(long lId,int ccolorIndex);
    private static native boolean nativeSetDrawOrder(long lId, long nVal);
    private static native boolean setFixdLineWidth(long lId, double dLineWid);
    private static native boolean nativesetLayer(long lId, long id);
    private static native boolean nativesetLayerName(long lId, String lpszLataName);
    private static native boolean setLinetype(long lId, long id);
    private static native boolean setLinetypeName(long lId, String lpszLine);
    private static native void setNormal(long lId,double normalArr[]);
    private static native boolean setTextStyle(long lId, long id);
    private static native boolean setTextStyleName(long lId, String lpszStyleName);
    private static native boolean setVisibility(long lId, boolean bVisible);
    private static native boolean nativesetXData(long lId, long idResbuf);
    private static native long textStyle(long lId);
    private static native String textStyleName(long lId);
    private static native boolean transformBy(long lId, long idMatrix3d);
    private static native long nativexData(long lId, String lpszAppName);

}
