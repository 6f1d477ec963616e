/*
 * A shape made of a list of points whose size and bound are worked out from that list. The list is
 * kept by reference, so changes the caller makes to it show up here.
 */
package com.garrobex.shape;

import java.util.List;

public class MultiPointItem extends ShapeItem {

	private List<PointItem> points;

	public MultiPointItem(List<PointItem> points) {
		super(ShapeItem.TYPE_MULTIPOINT);
		this.points = points;
	}

	@Override
	public final int getDataLength() {
		// 48 fixed bytes plus 16 per point, so three points give 96.
		return 48 + points.size() * 16;
	}

	public final List<PointItem> getPoints() {
		return points;
	}

	@Override
	public final BoundingBox getBound() {
		BoundingBox bbox = new BoundingBox();
		// The first point seeds all eight fields and later points only widen them; an empty list
		// returns an all-zero box.
		boolean tempR = true;
		for(PointItem ps : points) {
			bbox.Xmin = tempR ? ps.getBound().Xmin : ps.getBound().Xmin < bbox.Xmin?ps.getBound().Xmin : bbox.Xmin;
			bbox.Xmax = tempR ? ps.getBound().Xmax : ps.getBound().Xmax > bbox.Xmax? ps.getBound().Xmax : bbox.Xmax;
			bbox.Ymin = tempR ? ps.getBound().Ymin : ps.getBound().Ymin < bbox.Ymin? ps.getBound().Ymin : bbox.Ymin;
			bbox.Ymax = tempR ? ps.getBound().Ymax : ps.getBound().Ymax > bbox.Ymax? ps.getBound().Ymax : bbox.Ymax;
			bbox.Zmin = tempR ? ps.getBound().Zmin : ps.getBound().Zmin < bbox.Zmin? ps.getBound().Zmin : bbox.Zmin;
			bbox.Zmax = tempR ? ps.getBound().Zmax : ps.getBound().Zmax > bbox.Zmax? ps.getBound().Zmax : bbox.Zmax;
			bbox.Mmin = tempR ? ps.getBound().Mmin : ps.getBound().Mmin < bbox.Mmin? ps.getBound().Mmin : bbox.Mmin;
			bbox.Mmax = tempR ? ps.getBound().Mmax : ps.getBound().Mmax > bbox.Mmax? ps.getBound().Mmax : bbox.Mmax;
			tempR = false;
		}
		return bbox;
	}

}
