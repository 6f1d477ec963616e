/*
 * Event telling receivers what to stake out: either a point or a straight line, with
 * isPointStakeOut saying which getter to use. Point constructors may add a road angle, or an
 * active segment with the mileage of its start point. Fields a constructor does not set keep null,
 * 0 or false.
 */
package com.garrobex.eventbus;

import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.PointLoftPoint;
import com.vividsolutions.jts.geom.LineSegment;

public class EventStakeOutChange {
	private PointLoftPoint mPt = null;
	private LineStraightLine mLine = null;
	private boolean isPointStakeOut = true;
	private LineSegment mActiveLine = null;
	private double mStartPointMileage = 0;
	private double angleForRoad = 0.0;
	private boolean bNotArea=false;

	public EventStakeOutChange(PointLoftPoint pt) {
		mPt = pt;
		mLine = null;
		isPointStakeOut = true;
	}

	/**
	 * Line form: mPt is null and isPointStakeOut false, so receivers read getLoftLine.
	 */
	public EventStakeOutChange(LineStraightLine line) {
		mLine = line;
		mPt = null;
		isPointStakeOut = false;
	}

	public double getAngle() {
		return angleForRoad;
	}

	public LineStraightLine getLoftLine() {
		return mLine;
	}

	public PointLoftPoint getLoftPt() {
		return mPt;
	}

	public double getStartMileage() {
		return mStartPointMileage;
	}

	public LineSegment getmActiveLine() {
		return mActiveLine;
	}

	public boolean isPointStakeOut() {
		return isPointStakeOut;
	}

	public EventStakeOutChange(PointLoftPoint pt, double angle) {
		mPt = pt;
		mLine = null;
		isPointStakeOut = true;
		angleForRoad = angle;
	}

	public EventStakeOutChange(PointLoftPoint pt, LineSegment activeLine,
							   double startPointMileage) {
		mPt = pt;
		mLine = null;
		isPointStakeOut = true;
		mActiveLine = activeLine;
		mStartPointMileage = startPointMileage;
	}

	/**
	 * Unlike the other point constructors, this one sets neither mLine nor isPointStakeOut
	 * explicitly, so they keep their field defaults, null and true.
	 */
	public EventStakeOutChange(PointLoftPoint pt, boolean notArea) {
		mPt = pt;
		bNotArea=notArea;
	}

}
