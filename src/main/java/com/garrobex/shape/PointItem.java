/*
 * A single x,y shape whose bounding box collapses to the point itself, with min equal to max on
 * both axes; the reader creates it for point records and for every vertex.
 */
package com.garrobex.shape;

public class PointItem extends ShapeItem {

    private double x = 0;
    private double y = 0;

    public PointItem(double x, double y) {
        super(ShapeItem.TYPE_POINT);
        this.x = x;
        this.y = y;
    }

    // 记录头8字节 + 类型4字节 + x,y各8字节
    @Override
    public final int getDataLength() {
        return 28;
    }

    @Override
    public final BoundingBox getBound() {
        BoundingBox bbox = new BoundingBox();
        bbox.Xmax = bbox.Xmin = x;
        bbox.Ymax = bbox.Ymin = y;
        return bbox;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }
}
