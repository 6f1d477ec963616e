/*
 * A shape with no geometry: its data length is a fixed 12 and getBound returns null, which callers
 * must allow for.
 */
package com.garrobex.shape;

public class NullShapeItem extends ShapeItem {

	public NullShapeItem() {
		super(ShapeItem.TYPE_NULL_SHAPE);
	}

	@Override
	public final int getDataLength() {
		return 12;
	}

	@Override
	public final BoundingBox getBound() {
		return null;
	}

}
