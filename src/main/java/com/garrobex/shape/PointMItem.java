/*
 * A single point with a measure value, built from a Point2D or from raw coordinates, with a fixed
 * data length of 28.
 */
package com.garrobex.shape;

import com.garrobex.constants.Point2D;

public class PointMItem extends ShapeItem {

	private double x = 0;
	private double y = 0;
	private double m = 0;

	public PointMItem(Point2D point, double measure) {
		super(ShapeItem.TYPE_POINT_M);
		x = point.getX();
		y = point.getY();
		m = measure;
	}
	
	public PointMItem(double x, double y, double m) {
		super(ShapeItem.TYPE_POINT_M);
		this.x = x;
		this.y = y;
		this.m = m;
	}

	@Override
	public final int getDataLength() {
		return 28;
	}

	@Override
	public final BoundingBox getBound() {
		// The bound is a zero-size box at (x, y); only the X and Y fields are set.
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
	
	public final double getM() {
		return this.m;
	}
}
