/*
 * A measured polyline, typed TYPE_POLYLINE_M, stored as a list of point lists. The list passed to
 * the constructor is kept by reference and addPart appends to it, so both sides see the same
 * parts.
 */
package com.garrobex.shape;

import java.util.ArrayList;
import java.util.List;

public class PolyLineMItem extends ShapeItem {

	/**
	 * The constructor argument replaces this, so this initial list is never the one used.
	 */
	private List<List<PointItem>> parts = new ArrayList<List<PointItem>>();

	public PolyLineMItem(List<List<PointItem>> p) {
		super(ShapeItem.TYPE_POLYLINE_M);
		this.parts = p;
	}

	@Override
	public final int getDataLength() {
		// The same formula as the plain polyline: 56 bytes plus 4 per part plus 16 per point, so
		// one part of four points gives 56 + 4 + 64 = 124.
		return 56 + this.getPartSize() * 4 + this.getAllPointSize()
				* 16;
	}

	public final int getPartSize() {
		return this.parts.size();
	}

	public final int getAllPointSize() {
		int size = 0;
		for (List<PointItem> pins : this.parts) {
			size += pins.size();
		}
		return size;
	}

	public final void addPart(List<PointItem> part) {
		this.parts.add(part);
	}

	@Override
	public final BoundingBox getBound() {
		BoundingBox bbox = new BoundingBox();
		// The first point seen, in part order, sets every field; each later point can only lower a
		// minimum or raise a maximum.
		boolean tempR = true;
		for (List<PointItem> pins : this.parts) {
			for (PointItem ps : pins) {
				bbox.Xmin = tempR ? ps.getBound().Xmin : ps.getBound().Xmin < bbox.Xmin ? ps
						.getBound().Xmin
						: bbox.Xmin;
				bbox.Xmax = tempR ? ps.getBound().Xmax : ps.getBound().Xmax > bbox.Xmax ? ps
						.getBound().Xmax
						: bbox.Xmax;
				bbox.Ymin = tempR ? ps.getBound().Ymin : ps.getBound().Ymin < bbox.Ymin ? ps
						.getBound().Ymin
						: bbox.Ymin;
				bbox.Ymax = tempR ? ps.getBound().Ymax : ps.getBound().Ymax > bbox.Ymax ? ps
						.getBound().Ymax
						: bbox.Ymax;
				bbox.Zmin = tempR ? ps.getBound().Zmin : ps.getBound().Zmin < bbox.Zmin ? ps
						.getBound().Zmin
						: bbox.Zmin;
				bbox.Zmax = tempR ? ps.getBound().Zmax : ps.getBound().Zmax > bbox.Zmax ? ps
						.getBound().Zmax
						: bbox.Zmax;
				bbox.Mmin = tempR ? ps.getBound().Mmin : ps.getBound().Mmin < bbox.Mmin ? ps
						.getBound().Mmin
						: bbox.Mmin;
				bbox.Mmax = tempR ? ps.getBound().Mmax : ps.getBound().Mmax > bbox.Mmax ? ps
						.getBound().Mmax
						: bbox.Mmax;
				tempR = false;
			}
		}
		return bbox;
	}

	public final List<List<PointItem>> getParts() {
		return parts;
	}

}
