package com.LandaRex;

/**
 * Static native drawing calls. The path* methods build one pending path, and a drawPathTo* call
 * turns it into an entity.
 */
public class MxLibDraw {

    /**
     * 绘制弧。
     *
     * @param x 中心点 X 坐标。
     * @param y 中心点 Y 坐标。
     * @param radius 半径。
     * @param startAng 起始角度。
     * @param endAng 结束角度。
     * @return 返回图元ID。
     */
    public native static long drawArc(double x, double y, double radius, double startAng, double endAng);
    /**
     * Block reference form that takes the block ID idb instead of a block name.
     */
    public native static long drawBlockReference2(double x, double y, long idb, double scale, double angle);
    /**
     * 绘制块参照。
     *
     * @param x 中心点 X 坐标。
     * @param y 中心点 Y 坐标。
     * @param name 参照块名称。
     * @param scale 缩放比例 1。
     * @param angle 角度。
     * @return 返回图元ID。
     */
    public native static long drawBlockReference(double x, double y, String name, double scale, double angle);
    public native static long drawCircle(double x, double y, double radius);
    public native static long drawEllipseArc(double x, double y, double x1, double y1, double r, double startAng, double endAng);
    public native static long drawEllipse(double x, double y, double x1, double y1, double r);
    public native static long drawLine(double x1, double y1, double x2, double y2);
    public native static long drawMText(double x, double y, String text, double height, double width, double angle, int attachment);

    /**
     * 绘制多行文字。
     *
     * @param x 插入点 X 坐标。
     * @param y 插入点 Y 坐标。
     * @param text 文字。
     * @param height 文字高度。
     * @return 返回图元ID。
     */
    public static long drawMText(double x, double y, String text, double height) {
        // Width 9999999, angle 0 and attachment 1 are fixed here. Use the seven-argument form to
        // set width, angle or attachment.
        return drawMText(x,y,text,height, 9999999,0,1);
    }
    public native static long drawPoint(double x, double y, double z);

    /**
     * 绘制点。
     *
     * @param x 点的 X 坐标。
     * @param y 点的 Y 坐标。
     * @return 返回图元ID。
     */
    public static long drawPoint(double x, double y) {
        // z is fixed at 0, so the point lies in the XY plane.
        return drawPoint(x,y,0);
    }
    public native static void addLayer(String layerName);

    /**
     * 绘制单行文字。
     *
     * @param x 插入点 X 坐标。
     * @param y 插入点 Y 坐标。
     * @param height 文字高度。
     * @param text 文字。
     * @return 返回图元ID。
     */
    public native static long drawText(double x, double y, double height, String text);

    /**
     * 绘制单行文字（参数扩展）。
     *
     * @param x 插入点 X 坐标。
     * @param y 插入点 Y 坐标。
     * @param height 文字高度。
     * @param text 文字。
     * @param scale 文字缩放。
     * @param horizontal 水平对齐方式。
     * @param vertical 垂直对齐方式。
     * @return 返回图元ID。
     */
    public native static long drawTextEx(double x, double y, double height, String text, double scale, int horizontal, int vertical);

    /**
     * 添加线型。
     *
     * @param linetypeName 线型名称。
     * @param comment 线型定义。
     * @param alignmentPoint 线型比例。
     */
    public native static void addLinetype(String linetypeName, String comment, float alignmentPoint);
    /**
     * Counterpart of drawColor, which returns the colour in the same long[] form.
     */
    public native static void setDrawColor(long colors[]);

    /**
     * 获取当前绘制颜色。
     *
     * @return 返回颜色值。
     */
    public native static long[] drawColor();

    /**
     * 添加文字样式。
     *
     * @param styleName 样式名称。
     * @param fontFileName 字体文件名称。
     * @param bigFontFileName 大字体文件名称。
     * @param width 字体宽度比例。
     */
    public native static void addTextStyle1(String styleName, String fontFileName, String bigFontFileName, float width);
    public native static void setLineWidth(float w);
    public native static void setTextStyle(String style);
    public native static void setLineType(String lt);
    public native static void setLayerName(String layerName);
    /**
     * 获取线型名称。
     *
     * @return 返回线型名称。
     */
    public native static String lineType();
    /**
     * 当前线宽。
     *
     * @return 返回线宽。
     */
    public native static float lineWidth();
    /**
     * 当前图层。
     *
     * @return 返回图层名称。
     */
    public native static String layerName();
    /**
     * 获取文字样式。
     *
     * @return 返回文字样式名称。
     */
    public native static String textStyle();

    /**
     * 获取填充图案名称。
     *
     * @return 返回填充图案名称。
     */
    public native static String patternDefinition();
    public native static void setPatternDefinition(String pattern);

    /**
     * 添加填充图案定义。
     *
     * @param patternDefinition 填充图案名称。
     * @param pattern 填充图案定义。
     */
    public native static void addPatternDefinition(String patternDefinition, String pattern);
    /**
     * Start a path with pathMoveTo or pathMoveTo3D before any pathLineTo call, then finish it with
     * one drawPathTo* method.
     */
    public native static void pathMoveTo(double x, double y);
    public native static void pathMoveTo3D(double x, double y,double z);
    public native static void pathLineTo(double x, double y);
    public native static void pathLineTo3D(double x, double y,double z);
    public native static void pathLineToEx(double cx, double cy, double x, double y, double bulge);
    public native static void pathMakeExclude(boolean bMakeExclude);
    public native static void clearExclude();

    /**
     * 把当前路径生成图元，须先用 pathMoveTo、pathLineTo 等构造路径。
     *
     * @return 返回图元ID。
     */
    public native static long drawPathToSpline();
    public native static long drawPathToPolyline();
    public native static long drawPathToHatch(double angle);
    public native static long drawPathTo3DPolyline();
    public native static long insertBlock(String mainFilename, String inBlockname);

}
