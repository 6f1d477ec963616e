/*
 * Wraps a native hatch fill and manages its boundary loops and pattern definitions through native
 * calls keyed by m_lId. Loops travel as flat arrays. appendLoop takes caller-built point and bulge
 * arrays directly. getLoopAt unpacks a native array whose first value is the loop type, followed
 * by x, y, bulge triples. setLoopAt packs a Loop's vertices as x, y pairs and sends its bulges as
 * a separate array. Pattern definitions are added, read by index, counted and cleared separately
 * from the pattern angle, scale and space settings.
 */
package com.LandaRex;

public class McDbHatch extends McDbCurve {
    public McDbHatch(long lId) {
        super(lId);
    }


    /**
     * 添加图案样式
     * @param dAngle      - 角度
     * @param dX          - 基点X
     * @param dY          - 基点Y
     * @param dOffsetX    - 样式X位移
     * @param dOffsetY    - 样式Y位移
     * @param pDashArr    - 虚线信息数组
     * @return 是否添加成功
     */
    public boolean addPatternDefinition(double dAngle,double dX,double dY,double dOffsetX,double dOffsetY,double pDashArr[]) {
        // The dash array is handed to the native side exactly as given.
        return naddPatternDefinition(m_lId, dAngle, dX, dY, dOffsetX, dOffsetY, pDashArr);
    }

    /**
     * 添加封闭区域
     * @param nLoopType 区域类型
     * @param pPoint    点数组
     * @param pBulgeArr 多段线的弓形数组
     */
    public boolean appendLoop(int nLoopType, double pPoint[], double pBulgeArr[]) {
        // pPoint and pBulgeArr are passed through as given, and their lengths and layout are not
        // checked here.
        return nappendLoop(m_lId, nLoopType, pPoint, pBulgeArr);
    }

    /**
     * 清除图案样式
     * @return 是否操作成功
     */
    public boolean clearPatternDefinition() {
        return nclearPatternDefinition(m_lId);
    }

    /**
     * 重新评估填充
     */
    public boolean evaluateHatch() {
        return nevaluateHatch(m_lId);
    }

    /**
     * 获得指定封闭区域的类型、顶点和凸度
     * @param nWhichLoop 封闭区域索引
     */
    public Loop getLoopAt(int nWhichLoop) {
        // The native array starts with the loop type at index 0, followed by one x, y, bulge
        // triple per vertex.
        double[] ptArr = ngetLoopAt(m_lId, nWhichLoop);
        if (ptArr == null) {
            return null;
        }
        Loop loop = new Loop();
        loop.loopType = (int)ptArr[0];
        // The vertex count is (length - 1) / 3. For example, 7 values give the type plus 2
        // vertices, and bulges and vertices get equal lengths.
        loop.bulges = new double[(ptArr.length - 1) / 3];
        loop.vertices = new McGePoint3d[(ptArr.length - 1) / 3];
        // Only x and y are set, so each vertex keeps the default z of a new McGePoint3d. The bound
        // length - 2 keeps i + 2 inside the array.
        for (int i = 1, j = 0; i < ptArr.length-2; i+=3,j++) {
            loop.vertices[j] = new McGePoint3d();
            loop.vertices[j].x = ptArr[i];
            loop.vertices[j].y = ptArr[i + 1];
            loop.bulges[j] = ptArr[i + 2];
        }
        return loop;
    }

    /**
     * 获得指定索引的图案样式定义
     * @return
     */
    public double[] getPatternDefinitionAt(int nIndex) {
        // Returns the native array for pattern definition nIndex unchanged.
        return ngetPatternDefinitionAt(m_lId, nIndex);
    }

    /**
     * 填充模式
     */
    public int hatchStyle() {
        return nhatchStyle(m_lId);
    }

    /**
     * 是否是实线填充
     * @return
     */
    public boolean isSolid() {
        return nisSolid(m_lId);
    }

    /**
     * 获得某一个封闭区域的类型
     * @param nWhichLoop - 区域索引值
     * @return
     */
    public int loopTypeAt(int nWhichLoop) {
        return nloopTypeAt(m_lId, nWhichLoop);
    }


    /**
     * 获得封闭区域的个数
     * @return
     */
    public int numLoops() {
        // Gives the count of loops addressed by getLoopAt, loopTypeAt, setLoopAt and removeLoopAt.
        return nnumLoops(m_lId);
    }

    /**
     * 获得图案样式的个数
     * @return
     */
    public int numPatternDefinitions() {
        // Gives the count of definitions addressed by getPatternDefinitionAt.
        return nnumPatternDefinitions(m_lId);
    }

    /**
     * 获得阴影线旋转角度
     * @return
     */
    public double patternAngle() {
        return npatternAngle(m_lId);
    }

    /**
     * 获得阴影线填充名
     * @return
     */
    public String patternName() {
        return npatternName(m_lId);
    }

    /**
     * 获得填充系数
     * @return
     */
    public double patternScale() {
        return npatternScale(m_lId);
    }

    /**
     * 获得阴影线间距
     * @return
     */
    public double patternSpace() {
        return npatternSpace(m_lId);
    }

    /**
     * 获得填充类型
     * @return
     */
    public int patternType() {
        return npatternType(m_lId);
    }

    /**
     * 删除所有封闭区域
     */
    public boolean removeAllLoop() {
        return nremoveAllLoop(m_lId);
    }

    /**
     * 删除指定的封闭区域
     * @param whichLoop - 封闭区域索引
     * @return
     */
    public boolean removeLoopAt(int whichLoop) {
        return nremoveLoopAt(m_lId, whichLoop);
    }

    /**
     * 设置hatch的填充样式
     * @param nCometicPat - 填充样式
     * @return
     */
    public boolean setHatchStyle(int nCometicPat) {
        return nsetHatchStyle(m_lId, nCometicPat);
    }

    /**
     * 设置某一边
     * @param whichLoop    - 封闭区域索引
     * @param pLoop        - 封闭区域信息
     * @return
     */
    public boolean setLoopAt(int whichLoop,Loop pLoop) {
        // Vertices are flattened to x, y pairs with z dropped, so 3 vertices give a 6-element
        // array. The Loop's own bulges array is sent alongside it, and vertices must be non-null.
        int size = pLoop.vertices.length;
        double pLoopArr[] = new double[size * 2];
        for (int i = 0,j = 0; i < pLoop.vertices.length; i++,j+=2) {
            pLoopArr[j] = pLoop.vertices[i].x;
            pLoopArr[j + 1] = pLoop.vertices[i].y;
        }
        return nsetLoopAt(m_lId, whichLoop, pLoop.loopType, pLoopArr, pLoop.bulges);
    }

    /**
     * 设置某个图案的样式
     * @param nIndex        - 设置第n个填充条纹
     * @return
     */
    public boolean setPattern(int nIndex,String id) {
        // id is passed as a string for the pattern at position nIndex.
        return nsetPattern(m_lId, nIndex, id);
    }

    /**
     * 设置填充的旋转角度
     * @param dAngle    - 设置角度
     */
    public boolean setPatternAngle(double dAngle) {
        return nsetPatternAngle(m_lId, dAngle);
    }

    /**
     * 设置填充的系数
     * @param dScale    - 填充系数
     * @return
     */
    public boolean setPatternScale(double dScale) {
        return nsetPatternScale(m_lId, dScale);
    }

    /**
     * 设置间距
     * @param dSpace    - 设置间距
     * @return
     */
    public boolean setPatternSpace(double dSpace) {
        return nsetPatternSpace(m_lId, dSpace);
    }

    /**
     * Holds one boundary loop, as returned by getLoopAt or passed to setLoopAt. vertices and
     * bulges run in parallel, with one bulge per vertex.
     */
    class Loop {
        public McGePoint3d vertices[];
        public double bulges[];
        public int loopType = 0;

        public Loop() {}
    }



    /**
     * Each native declaration takes the hatch id first, followed by the values the matching public
     * method passes.
     */
    private static native boolean naddPatternDefinition(long lId, double angle, double x, double y, double offsetX, double offsetY, double dashArr[]);
    private static native boolean nappendLoop(long lId, int loopType, double vexArr[], double bulges[]);
    private static native boolean nclearPatternDefinition(long lId);
    private static native boolean nevaluateHatch(long lId);
    private static native double[] ngetLoopAt(long lId, int whichLoop);
    private static native double[] ngetPatternDefinitionAt(long lId, int whichLoop);
    private static native int nhatchStyle(long lId);
    private static native boolean nisSolid(long lId);
    private static native int nloopTypeAt(long lId, int whichLoop);
    private static native int nnumLoops(long lId);
    private static native int nnumPatternDefinitions(long lId);
    private static native double npatternAngle(long lId);
    private static native String npatternName(long lId);
    private static native double npatternScale(long lId);
    private static native double npatternSpace(long lId);
    private static native int npatternType(long lId);
    private static native boolean nremoveAllLoop(long lId);
    private static native boolean nremoveLoopAt(long lId, int whichLoop);
    private static native boolean nsetHatchStyle(long lId, int nCometicPat);
    private static native boolean nsetLoopAt(long lId, int whichLoop, int loopType, double vexArr[], double bulges[]);
    private static native boolean nsetPattern(long lId, int nIndex, String id);
    private static native boolean nsetPatternAngle(long lId, double dAngle);
    private static native boolean nsetPatternScale(long lId, double dScale);
    private static native boolean nsetPatternSpace(long lId, double dSpace);
}
