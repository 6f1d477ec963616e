/*
 * Holds a stakeout line record and the geometry used to stake it out. Its only field declared here
 * is the parameter text, which xUtils maps to the TbStraightLine table. Three nested holders
 * describe shapes and are written to and read from JSON with Gson: Para for a two-point straight
 * line, ArcPara for a circular arc given by start, middle, end and centre points, and PolyLinePara
 * for a vertex list in which a vertex's bulge turns the following segment into an arc. The static
 * methods work in mileage, the running length from the first vertex summed segment by segment as
 * chord or arc length: getNearByMiles and getNearByMilesArc turn a plane position into a mileage,
 * getNextMiles and getNextMilesArc step a mileage forward or back, and the two pointAlongOffset
 * overloads turn a mileage back into a position, a height and a direction. The arc methods read
 * the centre, radius, stored angles, direction and arc length that ArcPara.recalCenter or the
 * setters put in place.
 */
package com.garrobex.databases;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.StraightLineParam;
import com.garrobex.coordinate.SurveyLineParam;
import com.garrobex.utils.TrdUtils.CoordinateAngle;

import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import static com.garrobex.constants.CoordType.CT_BLH;
import static com.garrobex.constants.CoordType.CT_NEH;
import static java.lang.Math.PI;

/**
 * Mapped by xUtils to TbStraightLine. The parameter string is its only instance field declared
 * here; the rest of the class is static geometry and nested parameter types.
 */
@Table(name = "TbStraightLine")
public class LineStraightLine extends AbstractLine {

    /**
     * Returns the mileage along the polyline nearest to (pointX, pointY). With enumStakeoutType 0
     * it projects the point onto every straight segment and arc and keeps the nearest foot. With
     * any other value it only picks a segment's start or end vertex mileage. An empty or
     * single-point list never enters a segment branch and returns 0. The point is given in the
     * same pointX/pointY axes as the vertices.
     */
    public static double getNearByMiles(int enumStakeoutType, ArrayList<PolyLinePara.Point> arrayPoint, double pointX,
            double pointY) {
        double fMiles = 0;
        // Running smallest squared distance found so far; 0 is the starting "no candidate yet"
        // value that the branches below test for.
        double fDistanceSquare = 0;
        // Length of the segment handled in the previous iteration, as chord or arc length; it is
        // added to frontFMiles at the top of the next iteration.
        double fLineLength = 0;
        double fDist;
        // Mileage of the current start vertex, the sum of every earlier segment's length.
        double frontFMiles = 0;
        // Projection mode: the result may fall anywhere inside a segment or arc, not only at
        // vertices.
        if (enumStakeoutType == 0) {
            for (int index = 0; index < arrayPoint.size(); index++) {

                PolyLinePara.Point startPoint = arrayPoint.get(index);
                // Each vertex is first tried as a candidate by squared distance. This only lowers
                // the running minimum and leaves fMiles where it is, so a later segment foot must
                // beat the nearest vertex to move the result.
                if (fDistanceSquare == 0) {
                    fDistanceSquare = (startPoint.pointX - pointX) * (startPoint.pointX - pointX)
                            + (startPoint.pointY - pointY) * (startPoint.pointY - pointY);
                } else if (fDistanceSquare >= ((startPoint.pointX - pointX) * (startPoint.pointX - pointX)
                        + (startPoint.pointY - pointY) * (startPoint.pointY - pointY))) {
                    fDistanceSquare = ((startPoint.pointX - pointX) * (startPoint.pointX - pointX)
                            + (startPoint.pointY - pointY) * (startPoint.pointY - pointY));
                }
                // This runs before any continue below. The arc branch sets fLineLength before each
                // of its continue statements, so skipping an arc still carries its length into the
                // next vertex's mileage.
                frontFMiles += fLineLength;
                // The last vertex has no outgoing segment, so only the vertex test above applies
                // to it.
                if (index < arrayPoint.size() - 1) {
                    // Squared distance from the point to the segment start. The straight branch
                    // uses it as d0² in the projection formula; the arc branch replaces it with an
                    // arc length.
                    fDist = (startPoint.pointX - pointX) * (startPoint.pointX - pointX)
                            + (startPoint.pointY - pointY) * (startPoint.pointY - pointY);
                    PolyLinePara.Point endPoint = arrayPoint.get(index + 1);
                    // 是否存在圆弧,>0是顺时针圆弧，<0是逆时针圆弧
                    if (startPoint.bulge > 1E-6 || startPoint.bulge < -1E-6) {
                        // k scales the offset of the centre from the chord midpoint along the
                        // chord's perpendicular, in units of half the chord. Bulge 1 gives k = 0,
                        // so the centre is the chord midpoint (a half circle); bulge 0.5 gives k =
                        // (2 − 0.5) / 2 = 0.75.
                        double k = (1 / startPoint.bulge - startPoint.bulge) / 2;
                        // arcCircleCenterX is built from pointY values and arcCircleCenterY from
                        // pointX values, so every atan2 below takes the pointX difference first
                        // and the pointY difference second. Example: start (pointX 0, pointY 0),
                        // end (0, 2) and bulge 1 give centreX 1, centreY 0 and radius 1.
                        double arcCircleCenterX = (startPoint.pointY + endPoint.pointY - k * (endPoint.pointX - startPoint.pointX)) / 2;
                        double arcCircleCenterY = (endPoint.pointX + startPoint.pointX + k * (endPoint.pointY - startPoint.pointY)) / 2;
                        double arcCircleRadius = Math.sqrt((arcCircleCenterX - startPoint.pointY) * (arcCircleCenterX - startPoint.pointY)
                                + (arcCircleCenterY - startPoint.pointX) * (arcCircleCenterY - startPoint.pointX));
                        // 第一点至第二点之间的角度
                        double beginAngle = Math.atan2(startPoint.pointX - arcCircleCenterY, startPoint.pointY - arcCircleCenterX);

                        // Continuing the example: beginAngle = atan2(0, −1) = π and endAngle =
                        // atan2(0, 1) = 0.
                        double endAngle = Math.atan2(endPoint.pointX - arcCircleCenterY, endPoint.pointY - arcCircleCenterX);
                        // The raw difference is first brought into [0, 2π). A negative bulge then
                        // takes the complement, because that arc goes the other way round. In the
                        // example, −π becomes π and the length is π · 1 = π.
                        double sweepAngle = endAngle - beginAngle;
                        // 角度大于零为顺时针
                        if (sweepAngle < 0) {
                            sweepAngle += Math.PI * 2;
                        }
                        if (startPoint.bulge < 0) {
                            sweepAngle = Math.PI * 2 - sweepAngle;
                        }
                        // Covers a complement that came out negative, keeping the sweep within [0,
                        // 2π).
                        if (sweepAngle < 0) {
                            sweepAngle += Math.PI * 2;
                        }
                        fLineLength = sweepAngle * arcCircleRadius;

                        // The point's own angle about the centre, in the same atan2 ordering. It
                        // comes out in (−π, π], while begin and end are wrapped into [0, 2π) just
                        // below before the span tests.
                        double myAngle = Math.atan2(pointX - arcCircleCenterY, pointY - arcCircleCenterX);

                        if (beginAngle < 0) {
                            beginAngle += 2 * Math.PI;
                        }
                        if (endAngle < 0) {
                            endAngle += 2 * Math.PI;
                        }
                        // Positive bulge: the arc runs through increasing angle from begin to end.
                        // When begin > end, the span crosses angle 0, so a point angle at or below
                        // end is lifted by 2π to lie past begin. A point outside the span skips
                        // the arc through continue, leaving the vertices and other segments to
                        // decide.
                        if (startPoint.bulge > 0) {
                            // 顺时针 begin < mid < end
                            if (beginAngle <= endAngle) {
                                if (myAngle >= beginAngle && myAngle <= endAngle) {
                                } else {
                                    continue;
                                }

                            } else {
                                if (myAngle <= endAngle) {
                                    myAngle += Math.PI * 2;
                                } else if (myAngle >= beginAngle) {
                                } else {
                                    continue;
                                }
                            }
                            // Arc length from startPoint to the foot on the arc, measured along
                            // the increasing angle.
                            fDist = (myAngle - beginAngle) * arcCircleRadius;
                        } else {
                            // 逆时针 end < mid < begin
                            if (beginAngle <= endAngle) {
                                // Negative bulge: the arc runs through decreasing angle. When
                                // begin ≤ end the span wraps through 0, so for a point at or
                                // beyond end, begin is lifted by 2π and the difference below stays
                                // positive.
                                if (myAngle <= beginAngle) {
                                } else if (myAngle >= endAngle) {
                                    beginAngle += Math.PI * 2;
                                } else {
                                    continue;
                                }
                            } else if (myAngle >= endAngle && myAngle <= beginAngle) {

                            } else {
                                continue;
                            }
                            // Arc length from startPoint to the foot, measured along the
                            // decreasing angle.
                            fDist = (beginAngle - myAngle) * arcCircleRadius;
                        }
                        // Distance to the centre minus the radius gives the signed gap to the
                        // circle. It is squared before comparing, so points the same gap inside
                        // and outside tie.
                        double dist = Math.sqrt((arcCircleCenterY - pointX) * (arcCircleCenterY - pointX)
                                + (arcCircleCenterX - pointY) * (arcCircleCenterX - pointY));
                        dist -= arcCircleRadius;
                        // Ties (>=) go to the later candidate, so at equal distance a later arc
                        // wins.
                        if (fDistanceSquare == 0) {
                            fDistanceSquare = dist * dist;
                            fMiles = frontFMiles + fDist;
                        } else {
                            dist = dist * dist;
                            if (fDistanceSquare >= dist) {
                                fMiles = frontFMiles + fDist;
                                fDistanceSquare = dist;
                            }
                        }
                    } else {
                        // Squared distance from the point to the segment end, used as d1².
                        double fEndDist = (endPoint.pointX - pointX) * (endPoint.pointX - pointX)
                                + (endPoint.pointY - pointY) * (endPoint.pointY - pointY);
                        // Chord length L of this straight segment. It also becomes fLineLength for
                        // the next vertex's mileage.
                        fLineLength = Math
                                .sqrt((endPoint.pointX - startPoint.pointX) * (endPoint.pointX - startPoint.pointX)
                                        + (endPoint.pointY - startPoint.pointY) * (endPoint.pointY - startPoint.pointY));
                        // 投影点沿线段到起点的距离
                        double t2 = ((fDist - fEndDist) / fLineLength + fLineLength) / 2;
                        // t2 solves d0² − d1² = 2·t·L − L² for the distance t from the start to
                        // the foot. Example: start (0,0), end (10,0), point (3,4): d0² = 25, d1² =
                        // 65, L = 10, so t2 = (−40/10 + 10)/2 = 3 and the perpendicular squared is
                        // 25 − 9 = 16.
                        if (t2 >= 0 && t2 <= fLineLength) {
                            if (fDistanceSquare == 0) {
                                fDistanceSquare = fDist - t2 * t2;
                                fMiles = frontFMiles + t2;
                            } else {
                                fDist = fDist - t2 * t2;
                                if (fDistanceSquare >= fDist) {
                                    fMiles = frontFMiles + t2;
                                    fDistanceSquare = fDist;
                                }
                            }
                        } else if (t2 < 0) {
                            // The foot falls before the start, so the start vertex is the nearest
                            // point of this segment and its mileage is frontFMiles.
                            if (fDistanceSquare > fDist) {
                                fDistanceSquare = fDist;
                                fMiles = frontFMiles;
                            }
                        } else if (t2 > fLineLength) {
                            // The foot falls past the end, so the end vertex is the nearest point
                            // and its mileage is this segment's end mileage.
                            if (fDistanceSquare > fEndDist) {
                                fMiles = frontFMiles + fLineLength;
                                fDistanceSquare = fEndDist;
                            }
                        }
                    }
                }
            }
        } else {
            // Vertex mode: only the two ends of each segment are compared, never a point inside
            // the segment.
            for (int index = 0; index < arrayPoint.size(); index++) {

                PolyLinePara.Point startPoint = arrayPoint.get(index);
                if (fDistanceSquare == 0) {
                    fDistanceSquare = ((startPoint.pointX - pointX) * (startPoint.pointX - pointX)
                            + (startPoint.pointY - pointY) * (startPoint.pointY - pointY));
                } else if (fDistanceSquare >= ((startPoint.pointX - pointX) * (startPoint.pointX - pointX)
                        + (startPoint.pointY - pointY) * (startPoint.pointY - pointY))) {
                    fDistanceSquare = ((startPoint.pointX - pointX) * (startPoint.pointX - pointX)
                            + (startPoint.pointY - pointY) * (startPoint.pointY - pointY));
                }
                frontFMiles += fLineLength;
                if (index < arrayPoint.size() - 1) {

                    // Resets the comparison value to this segment's start vertex, so each segment
                    // compares its own start against its own end.
                    fDistanceSquare = (startPoint.pointX - pointX) * (startPoint.pointX - pointX)
                            + (startPoint.pointY - pointY) * (startPoint.pointY - pointY);

                    PolyLinePara.Point endPoint = arrayPoint.get(index + 1);
                    // Squared distance to the segment end, used in the comparison below.
                    fDist = (endPoint.pointX - pointX) * (endPoint.pointX - pointX)
                            + (endPoint.pointY - pointY) * (endPoint.pointY - pointY);
                    // Chord length, replaced by the arc length when the start vertex has a bulge,
                    // so the end-vertex mileage includes the curve.
                    fLineLength = Math
                            .sqrt((endPoint.pointX - startPoint.pointX) * (endPoint.pointX - startPoint.pointX)
                                    + (endPoint.pointY - startPoint.pointY) * (endPoint.pointY - startPoint.pointY));
                    if (startPoint.bulge > 1E-6 || startPoint.bulge < -1E-6) {
                        double k = (1 / startPoint.bulge - startPoint.bulge) / 2;
                        double arcCircleCenterX = (startPoint.pointY + endPoint.pointY - k * (endPoint.pointX - startPoint.pointX)) / 2;
                        double arcCircleCenterY = (endPoint.pointX + startPoint.pointX + k * (endPoint.pointY - startPoint.pointY)) / 2;
                        double arcCircleRadius = Math.sqrt((arcCircleCenterX - startPoint.pointY) * (arcCircleCenterX - startPoint.pointY)
                                + (arcCircleCenterY - startPoint.pointX) * (arcCircleCenterY - startPoint.pointX));
                        // 第一点至第二点之间的角度
                        double beginAngle = Math.atan2(startPoint.pointX - arcCircleCenterY, startPoint.pointY - arcCircleCenterX);

                        double endAngle = Math.atan2(endPoint.pointX - arcCircleCenterY, endPoint.pointY - arcCircleCenterX);
                        double sweepAngle = endAngle - beginAngle;
                        // 角度大于零为顺时针
                        if (sweepAngle < 0) {
                            sweepAngle += Math.PI * 2;
                        }
                        if (startPoint.bulge < 0) {
                            sweepAngle = Math.PI * 2 - sweepAngle;
                        }
                        if (sweepAngle < 0) {
                            sweepAngle += Math.PI * 2;
                        }
                        fLineLength = sweepAngle * arcCircleRadius;
                    }
                    // Ties choose the start vertex. fMiles is assigned on every segment, so the
                    // value returned is the one set on the final segment.
                    if (fDistanceSquare <= fDist) {
                        fMiles = frontFMiles;
                    } else {
                        fDistanceSquare = fDist;
                        fMiles = frontFMiles + fLineLength;
                    }

                }
            }
        }
        return fMiles;
    }

    /**
     * Maps (pointX, pointY) to a mileage on one ArcPara. myAngle is atan2(ΔpointX, ΔpointY) about
     * circlePoint, the same ordering recalCenter uses. Kinds 100 and above are treated as a whole
     * circle. The other kinds convert the stored start and stop angles back to centre-to-point
     * angles and test whether the point lies within the arc's span. If it does not, the nearer end
     * is returned as 0 or the full arc length.
     */
    public static double getNearByMilesArc(ArcPara arcPara, double pointX, double pointY) {
        double closestMile = 0;
        double myAngle = Math.atan2(pointX - arcPara.circlePoint.pointX, pointY - arcPara.circlePoint.pointY);
        double fShowingStartAngel = arcPara.getfStartAngel();
        double fShowingEndAngel = arcPara.getfStopAngel();
        int iDir = arcPara.getiDirection();
        // Whole circle: mileage is 0 at angle π/2 and grows as the angle decreases. Angle 0 gives
        // 0.5π·R and angle π gives (2.5π − π)·R = 1.5π·R. Since myAngle is wrapped into [0, 2π),
        // the second test always holds, and results lie in [0, 2πR).
        if (arcPara.getiArcKind() >= 100) {
            if (myAngle < 0) {
                myAngle += 2 * PI;
            }
            if (myAngle <= PI / 2) {
                closestMile = (PI / 2 - myAngle) * arcPara.getfRadius();
            } else if (myAngle <= PI * 2.5) {
                closestMile = (PI * 2.5 - myAngle) * arcPara.getfRadius();
            }
        } else {
            // recalCenter adds π/2 (positive direction) or 3π/2 (otherwise) to each
            // centre-to-point angle before storing it; subtracting the same amount recovers those
            // angles.
            if (iDir > 0) {
                fShowingStartAngel -= PI / 2;
                fShowingEndAngel -= PI / 2;
            } else {
                fShowingStartAngel -= PI * 3 / 2;
                fShowingEndAngel -= PI * 3 / 2;
            }
            // Wraps both angles back into [0, 2π]. An angle of exactly 2π is kept, since the tests
            // are strict.
            if (fShowingStartAngel < 0) {
                fShowingStartAngel += 2 * PI;
            }
            if (fShowingEndAngel < 0) {
                fShowingEndAngel += 2 * PI;
            }
            if (fShowingStartAngel > 2 * PI) {
                fShowingStartAngel -= 2 * PI;
            }
            if (fShowingEndAngel > 2 * PI) {
                fShowingEndAngel -= 2 * PI;
            }

            if (myAngle < 0) {
                myAngle += 2 * PI;
            }
            // Positive direction means the arc runs through increasing angle from start to end.
            // Example: start 0.5, end 2.0, myAngle 1.0, radius 10 gives (1.0 − 0.5) · 10 = 5.
            if (iDir > 0.0)
            // 顺时针
            {
                if (fShowingStartAngel <= fShowingEndAngel) {
                    if (myAngle >= fShowingStartAngel && myAngle <= fShowingEndAngel) {
                        closestMile = (myAngle - fShowingStartAngel) * arcPara.getfRadius();
                        return closestMile;
                    }
                } else {
                    // The span wraps through 0. For start 6.0, end 0.5 and myAngle 0.2, the result
                    // is (0.2 + 2π − 6.0)·R. A point angle at or above start needs no lift.
                    if (myAngle <= fShowingEndAngel) {
                        myAngle = myAngle + 2 * PI - fShowingStartAngel;
                        closestMile = myAngle * arcPara.getfRadius();
                        return closestMile;
                    } else if (myAngle >= fShowingStartAngel) {
                        myAngle = myAngle - fShowingStartAngel;
                        closestMile = myAngle * arcPara.getfRadius();
                        return closestMile;
                    }
                }
            } else
            // 逆时针
            {
                // Negative direction: angle decreases from start to end. With start ≤ end the span
                // wraps through 0, so the valid angles are those at or below start and those at or
                // above end.
                if (fShowingStartAngel <= fShowingEndAngel) {
                    if (myAngle <= fShowingStartAngel) {
                        myAngle = fShowingStartAngel - myAngle;
                        closestMile = myAngle * arcPara.getfRadius();
                        return closestMile;
                    } else if (myAngle >= fShowingEndAngel) {
                        // The point is past the wrap, so 2π is added to start before subtracting,
                        // keeping the mileage positive.
                        myAngle = fShowingStartAngel + 2 * PI - myAngle;
                        closestMile = myAngle * arcPara.getfRadius();
                        return closestMile;
                    }
                } else {
                    // Negative direction without a wrap: the span is [end, start] and mileage
                    // grows as the angle falls from start.
                    if (myAngle >= fShowingEndAngel && myAngle <= fShowingStartAngel) {
                        myAngle = fShowingStartAngel - myAngle;
                        closestMile = myAngle * arcPara.getfRadius();
                        return closestMile;
                    }
                }
            }

            // Outside the span, the nearer end decides by squared distance. A tie is not strictly
            // less, so it returns the full arc length.
            if ((pointX - arcPara.startPoint.pointX) * (pointX - arcPara.startPoint.pointX)
                    + (pointY - arcPara.startPoint.pointY) * (pointY - arcPara.startPoint.pointY) < (pointX - arcPara.endPoint.pointX) * (pointX - arcPara.endPoint.pointX)
                    + (pointY - arcPara.endPoint.pointY) * (pointY - arcPara.endPoint.pointY)) {
                return 0;
            } else {
                return arcPara.getfArcLength();
            }
        }
        // Only the whole-circle branch reaches this return; the other branch returns inside.
        return closestMile;
    }

    /**
     * Steps a mileage along the polyline by one interval or to a vertex. Type 0 moves
     * fLoftIntervalByV forward or back but never crosses a vertex in one call. Any other type
     * jumps to the next vertex in the given direction, or returns the mileage unchanged when the
     * direction is 0. Segment lengths are rebuilt from the vertices on every call in the same way
     * as getNearByMiles.
     */
    public static double getNextMiles(int enumStakeoutType, double fFrontMaleage, int iDirection, double fLoftIntervalByV, ArrayList<PolyLinePara.Point> arrayPoint) {
        double retMiles = 0;
        double fLineLength = 0;
        double fMiles = 0;
        if (enumStakeoutType == 0) {
            for (int index = 0; index < arrayPoint.size(); index++) {
                PolyLinePara.Point startPoint = arrayPoint.get(index);
                // fMiles is the mileage of startPoint. After the last vertex it equals the total
                // polyline length.
                fMiles = fMiles + fLineLength;
                if (index < arrayPoint.size() - 1) {
                    PolyLinePara.Point endPoint = arrayPoint.get(index + 1);
                    // 是否存在圆弧,>0是顺时针圆弧，<0是逆时针圆弧
                    if (startPoint.bulge > 1E-6 || startPoint.bulge < -1E-6) {
                        double k = (1 / startPoint.bulge - startPoint.bulge) / 2;
                        double arcCircleCenterX = (startPoint.pointY + endPoint.pointY - k * (endPoint.pointX - startPoint.pointX)) / 2;
                        double arcCircleCenterY = (endPoint.pointX + startPoint.pointX + k * (endPoint.pointY - startPoint.pointY)) / 2;
                        double arcCircleRadius = Math.sqrt((arcCircleCenterX - startPoint.pointY) * (arcCircleCenterX - startPoint.pointY)
                                + (arcCircleCenterY - startPoint.pointX) * (arcCircleCenterY - startPoint.pointX));
                        // 第一点至第二点之间的角度
                        double beginAngle = Math.atan2(startPoint.pointX - arcCircleCenterY, startPoint.pointY - arcCircleCenterX);

                        double endAngle = Math.atan2(endPoint.pointX - arcCircleCenterY, endPoint.pointY - arcCircleCenterX);
                        double sweepAngle = endAngle - beginAngle;
                        // 角度大于零为顺时针
                        if (sweepAngle < 0) {
                            sweepAngle += Math.PI * 2;
                        }
                        if (startPoint.bulge < 0) {
                            sweepAngle = Math.PI * 2 - sweepAngle;
                        }
                        if (sweepAngle < 0) {
                            sweepAngle += Math.PI * 2;
                        }
                        fLineLength = sweepAngle * arcCircleRadius;
                    } else {
                        fLineLength = Math
                                .sqrt((endPoint.pointY - startPoint.pointY) * (endPoint.pointY - startPoint.pointY)
                                        + (endPoint.pointX - startPoint.pointX) * (endPoint.pointX - startPoint.pointX));
                    }
                    // Closed range, so a mileage that sits exactly on a shared vertex matches the
                    // earlier segment first.
                    if (fFrontMaleage >= fMiles && fFrontMaleage <= (fMiles + fLineLength)) {
                        // Backward steps are clamped to the segment start. Example: segments 10
                        // and 20, mileage 12, interval 5: 12 is in [10, 30] and 7 < 10, so the
                        // result is 10.
                        if (iDirection < 0) {
                            retMiles = fFrontMaleage - fLoftIntervalByV;
                            if (retMiles < fMiles) {
                                retMiles = fMiles;
                            }
                            return retMiles;
                        } else {
                            // Forward: with segments 10 and 20, mileage 8 and interval 5, 13 > 10
                            // and 8 ≠ 10, so the result is clamped to 10. A second call with 10
                            // gets 15 > 10 on the first segment, but 10 equals its end, so the
                            // loop moves on to [10, 30] and returns 15.
                            retMiles = fFrontMaleage + fLoftIntervalByV;
                            if (retMiles <= fMiles + fLineLength) {
                                return retMiles;
                            }
                            // 已在本段终点时继续查找下一段
                            if (fFrontMaleage != fMiles + fLineLength) {
                                // Clamps to the end of the segment. Only a mileage already at the
                                // end falls through to the next segment.
                                return fMiles + fLineLength;
                            }
                        }
                    }
                }
            }
            // Reached when no segment matched or a forward step ran past the last vertex. Negative
            // input gives 0; anything else gives the total length.
            if (fFrontMaleage < 0) {
                return 0;
            } else {
                return fMiles;
            }
        } else {
            // Vertex mode ignores fLoftIntervalByV.
            for (int index = 0; index < arrayPoint.size(); index++) {
                PolyLinePara.Point startPoint = arrayPoint.get(index);
                fMiles = fMiles + fLineLength;
                if (index < arrayPoint.size() - 1) {

                    PolyLinePara.Point endPoint = arrayPoint.get(index + 1);
                    // 是否存在圆弧,>0是顺时针圆弧，<0是逆时针圆弧
                    if (startPoint.bulge > 1E-6 || startPoint.bulge < -1E-6) {
                        double k = (1 / startPoint.bulge - startPoint.bulge) / 2;
                        double arcCircleCenterX = (startPoint.pointY + endPoint.pointY - k * (endPoint.pointX - startPoint.pointX)) / 2;
                        double arcCircleCenterY = (endPoint.pointX + startPoint.pointX + k * (endPoint.pointY - startPoint.pointY)) / 2;
                        double arcCircleRadius = Math.sqrt((arcCircleCenterX - startPoint.pointY) * (arcCircleCenterX - startPoint.pointY)
                                + (arcCircleCenterY - startPoint.pointX) * (arcCircleCenterY - startPoint.pointX));
                        // 第一点至第二点之间的角度
                        double beginAngle = Math.atan2(startPoint.pointX - arcCircleCenterY, startPoint.pointY - arcCircleCenterX);

                        double endAngle = Math.atan2(endPoint.pointX - arcCircleCenterY, endPoint.pointY - arcCircleCenterX);
                        double sweepAngle = endAngle - beginAngle;
                        // 角度大于零为顺时针
                        if (sweepAngle < 0) {
                            sweepAngle += Math.PI * 2;
                        }
                        if (startPoint.bulge < 0) {
                            sweepAngle = Math.PI * 2 - sweepAngle;
                        }
                        if (sweepAngle < 0) {
                            sweepAngle += Math.PI * 2;
                        }
                        fLineLength = sweepAngle * arcCircleRadius;
                    } else {
                        fLineLength = Math
                                .sqrt((endPoint.pointY - startPoint.pointY) * (endPoint.pointY - startPoint.pointY)
                                        + (endPoint.pointX - startPoint.pointX) * (endPoint.pointX - startPoint.pointX));
                    }

                    // Forward uses the half-open range [start, end) and returns the segment end.
                    // Backward uses (start, end] and returns the segment start. Direction 0
                    // returns the mileage itself. Example with segments 10 and 20 and mileage 10:
                    // forward gives 30, backward gives 0.
                    if (iDirection > 0) {
                        if (fFrontMaleage >= fMiles && fFrontMaleage < (fMiles + fLineLength)) {
                            retMiles = fMiles + fLineLength;
                            return retMiles;
                        }
                    } else if (iDirection < 0) {
                        if (fFrontMaleage > fMiles && fFrontMaleage <= (fMiles + fLineLength)) {
                            retMiles = fMiles;
                            return retMiles;
                        }
                    } else if (iDirection == 0) {
                        if (fFrontMaleage >= fMiles && fFrontMaleage <= (fMiles + fLineLength)) {
                            retMiles = fFrontMaleage;
                            return retMiles;
                        }
                    }
                }
            }
            // Mileage at or below 0, or beyond the line, falls back to 0 or the total length.
            if (fFrontMaleage <= 0) {
                return 0;
            } else {
                return fMiles;
            }
        }
    }

    /**
     * Steps a mileage along one ArcPara by fLoftIntervalByV and clamps the result to [0,
     * fArcLength]. Out-of-range input is clamped first, before any step. Only a positive
     * iDirection adds the interval; zero and negative subtract it. Example: arc length 30, mileage
     * 28, interval 5 forward gives 33, clamped to 30; backward from 3 gives −2, clamped to 0.
     */
    public static double getNextMilesArc(double fFrontMaleage, int iDirection, double fLoftIntervalByV, ArcPara arcPara) {
        if (fFrontMaleage < 0) {
            return 0;
        }
        if (fFrontMaleage > arcPara.getfArcLength()) {
            return arcPara.getfArcLength();
        }

        if (iDirection > 0.0) {
            double retMiles = fFrontMaleage + fLoftIntervalByV;
            if (retMiles >= arcPara.getfArcLength()) {
                return arcPara.getfArcLength();
            } else if (retMiles <= 0) {
                return 0;
            } else {
                return retMiles;
            }
        } else {
            double retMiles = fFrontMaleage - fLoftIntervalByV;
            if (retMiles >= arcPara.getfArcLength()) {
                return arcPara.getfArcLength();
            } else if (retMiles <= 0) {
                return 0;
            } else {
                return retMiles;
            }
        }
    }

    /**
     * Converts a mileage on an ArcPara into a CoordinateAngle. Its x comes from the pointY axis
     * and its y from the pointX axis, z is a height, and angle is a direction. Kind 0 interpolates
     * height through the middle point, kinds 1 and 2 interpolate start to end, and kinds 100 and
     * above walk a whole circle from its angle-π/2 point. Any other kind returns null.
     */
    public static CoordinateAngle pointAlongOffset(double fFrontMaleage, ArcPara arcPara) {
        if (arcPara.getiArcKind() == 0) {
            CoordinateAngle ca = new CoordinateAngle();
            // Mileage past either end returns that end point. Exactly 0 or exactly the arc length
            // goes through the rotation instead.
            if (fFrontMaleage > arcPara.getfArcLength()) {
                ca.x = arcPara.endPoint.pointY;
                ca.y = arcPara.endPoint.pointX;
                ca.z = arcPara.endPoint.pointH;
                ca.angle = PI / 2 - arcPara.getfStopAngel();
                return ca;
            } else if (fFrontMaleage < 0) {
                ca.x = arcPara.startPoint.pointY;
                ca.y = arcPara.startPoint.pointX;
                ca.z = arcPara.startPoint.pointH;
                ca.angle = PI / 2 - arcPara.getfStartAngel();
                return ca;
            } else {
                // 转过的角度
                double fSweepAngle = fFrontMaleage / arcPara.getfRadius();
                // A negative direction turns the other way: the output angle gains the sweep, and
                // the rotation uses 2π − sweep, which is the same as turning back by the sweep.
                if (arcPara.getiDirection() < 0) {
                    ca.angle = PI / 2 - arcPara.getfStartAngel() + fSweepAngle;
                    fSweepAngle = PI * 2 - fSweepAngle;
                } else {
                    ca.angle = PI / 2 - arcPara.getfStartAngel() - fSweepAngle;
                }

                // Rotates the start point's offset from the centre by fSweepAngle in the (pointY,
                // pointX) plane, raising atan2(ΔpointX, ΔpointY) by that amount. Example: centre
                // (0,0), start at pointY 10 and pointX 0, radius 10, mileage 5π: sweep π/2 gives x
                // = 0 and y = 10, a quarter turn from angle 0 to π/2.
                ca.x = (arcPara.startPoint.pointY - arcPara.circlePoint.pointY) * Math.cos(fSweepAngle)
                        - (arcPara.startPoint.pointX - arcPara.circlePoint.pointX) * Math.sin(fSweepAngle)
                        + arcPara.circlePoint.pointY;
                ca.y = (arcPara.startPoint.pointX - arcPara.circlePoint.pointX) * Math.cos(fSweepAngle)
                        + (arcPara.startPoint.pointY - arcPara.circlePoint.pointY) * Math.sin(fSweepAngle)
                        + arcPara.circlePoint.pointX;

                // 判断是在前圆弧还是在后一段圆弧上
                if (Math.abs(fFrontMaleage / arcPara.getfRadius()) >= Math.abs(arcPara.getfMiddleAngel() - arcPara.getfStartAngel())) {
                    // Height comes in two pieces: start to middle point, then middle to end. The
                    // piece is chosen by comparing the swept angle with the start-to-middle angle.
                    // The second piece interpolates from the end backwards using the distance left
                    // to the end.
                    double arcLength = Math.abs(arcPara.getfRadius() * Math.abs(arcPara.getfStopAngel() - arcPara.getfMiddleAngel()));
                    double myDist = arcPara.getfArcLength() - fFrontMaleage;
                    ca.z = arcPara.getPointH(2) + (arcPara.getPointH(1) - arcPara.getPointH(2)) * myDist / arcLength;
                } else {
                    // Example: radius 10, stored start angle 1.0, middle 1.5 gives a first piece
                    // of length 5. Mileage 2 then gives z = H0 + (H1 − H0) · 0.4.
                    double arcLength = Math.abs(arcPara.getfRadius() * Math.abs(arcPara.getfMiddleAngel() - arcPara.getfStartAngel()));
                    double myDist = fFrontMaleage;
                    ca.z = arcPara.getPointH(0) + (arcPara.getPointH(1) - arcPara.getPointH(0)) * myDist / arcLength;
                }
            }
            return ca;
        } else if (arcPara.getiArcKind() == 1 || arcPara.getiArcKind() == 2) {
            CoordinateAngle ca = new CoordinateAngle();
            if (fFrontMaleage > arcPara.getfArcLength()) {
                ca.x = arcPara.endPoint.pointY;
                ca.y = arcPara.endPoint.pointX;
                ca.z = arcPara.endPoint.pointH;
                ca.angle = PI / 2 - arcPara.getfStopAngel();
                return ca;
            } else if (fFrontMaleage < 0) {
                ca.x = arcPara.startPoint.pointY;
                ca.y = arcPara.startPoint.pointX;
                ca.z = arcPara.startPoint.pointH;
                ca.angle = PI / 2 - arcPara.getfStartAngel();
                return ca;
            } else {
                // 转过的角度
                double fSweepAngle = fFrontMaleage / arcPara.getfRadius();
                // Same direction handling as kind 0: a negative direction reverses the rotation by
                // using 2π − sweep.
                if (arcPara.getiDirection() < 0) {
                    ca.angle = PI / 2 - arcPara.getfStartAngel() + fSweepAngle;
                    fSweepAngle = PI * 2 - fSweepAngle;
                } else {
                    ca.angle = PI / 2 - arcPara.getfStartAngel() - fSweepAngle;
                }

                ca.x = (arcPara.startPoint.pointY - arcPara.circlePoint.pointY) * Math.cos(fSweepAngle)
                        - (arcPara.startPoint.pointX - arcPara.circlePoint.pointX) * Math.sin(fSweepAngle)
                        + arcPara.circlePoint.pointY;
                ca.y = (arcPara.startPoint.pointX - arcPara.circlePoint.pointX) * Math.cos(fSweepAngle)
                        + (arcPara.startPoint.pointY - arcPara.circlePoint.pointY) * Math.sin(fSweepAngle)
                        + arcPara.circlePoint.pointX;
                // 高程按起止点沿弧长内插
                ca.z = arcPara.getPointH(0)
                        + (arcPara.getPointH(2) - arcPara.getPointH(0)) * fFrontMaleage / arcPara.getfArcLength();
            }
            return ca;
        } else if (arcPara.getiArcKind() >= 100) {
            // getCenterPos(CT_NEH) takes the plane branch, so getX, getY and getZ are the centre's
            // pointX, pointY and pointH. MaxRadius is therefore the pointX coordinate of the
            // circle point straight along +pointX from the centre. Lat and Lon hold the centre's
            // pointY and pointH.
            double MaxRadius = arcPara.getCenterPos(CT_NEH).getX() + arcPara.getfRadius();
            double Lat = arcPara.getCenterPos(CT_NEH).getY();
            double Lon = arcPara.getCenterPos(CT_NEH).getZ();

            CoordinateAngle ca = new CoordinateAngle();

            // Mileage 0 and the full length both land on that starting point, with direction π/2.
            if (fFrontMaleage >= arcPara.getfArcLength() || fFrontMaleage <= 0) {
                ca.x = Lat;
                ca.y = MaxRadius;
                ca.z = Lon;
                ca.angle = PI / 2;
                return ca;
            } else {
                // 转过的角度
                double fSweepAngle = fFrontMaleage / arcPara.getfRadius();
                // The rotation is always backwards, matching getNearByMilesArc, where mileage is
                // (π/2 − angle)·R. Example: radius 10 and mileage 5π rotate by 3π/2, moving the
                // point from angle π/2 to angle 0, which maps back to mileage 5π.
                ca.angle = PI / 2 + fSweepAngle;
                fSweepAngle = PI * 2 - fSweepAngle;
                ca.x = (Lat - arcPara.circlePoint.pointY) * java.lang.Math.cos(fSweepAngle)
                        - (MaxRadius - arcPara.circlePoint.pointX) * java.lang.Math.sin(fSweepAngle)
                        + arcPara.circlePoint.pointY;
                ca.y = (MaxRadius - arcPara.circlePoint.pointX) * java.lang.Math.cos(fSweepAngle)
                        + (Lat - arcPara.circlePoint.pointY) * java.lang.Math.sin(fSweepAngle)
                        + arcPara.circlePoint.pointX;
                ca.z = Lon;

                return ca;
            }
        }
        // Reached for kinds 3 to 99 only.
        return null;
    }

    /**
     * Converts a mileage on a polyline into a CoordinateAngle. It walks the segments, accumulating
     * mileage, until one contains the value, then places the point on that chord or arc and
     * interpolates height linearly between the segment's vertices. x takes the pointY axis and y
     * the pointX axis. A mileage beyond either end returns the first or last vertex. The list must
     * not be empty once the fallback is reached, because it reads index 0 or size − 1.
     */
    public static CoordinateAngle pointAlongOffset(double fFrontMaleage, ArrayList<PolyLinePara.Point> arrayPoint) {
        boolean bFind = false;
        double fMiles = 0;
        CoordinateAngle ca = new CoordinateAngle();
        double fLineLength = 0;
        for (int index = 0; index < arrayPoint.size(); index++) {
            PolyLinePara.Point startPoint = arrayPoint.get(index);
            // Mileage of startPoint, built the same way as in getNearByMiles and getNextMiles.
            fMiles = fMiles + fLineLength;
            if (index < arrayPoint.size() - 1) {
                PolyLinePara.Point endPoint = arrayPoint.get(index + 1);
                // 是否存在圆弧,>0是顺时针圆弧，<0是逆时针圆弧
                if (startPoint.bulge > 1E-6 || startPoint.bulge < -1E-6) {
                    // The same bulge-to-centre construction as getNearByMiles: the centre's X is
                    // on the pointY axis and its Y is on the pointX axis.
                    double k = (1 / startPoint.bulge - startPoint.bulge) / 2;
                    double arcCircleCenterX = (startPoint.pointY + endPoint.pointY - k * (endPoint.pointX - startPoint.pointX))
                            / 2;
                    double arcCircleCenterY = (endPoint.pointX + startPoint.pointX + k * (endPoint.pointY - startPoint.pointY)) / 2;

                    double arcCircleRadius = Math
                            .sqrt((arcCircleCenterX - startPoint.pointY) * (arcCircleCenterX - startPoint.pointY)

                                    + (arcCircleCenterY - startPoint.pointX) * (arcCircleCenterY - startPoint.pointX));
                    // 第一点至第二点之间的角度
                    double beginAngle = Math.atan2(startPoint.pointX - arcCircleCenterY, startPoint.pointY - arcCircleCenterX);

                    double endAngle = Math.atan2(endPoint.pointX - arcCircleCenterY, endPoint.pointY - arcCircleCenterX);
                    double sweepAngle = endAngle - beginAngle;

                    // 角度大于零为顺时针
                    if (sweepAngle < 0) {
                        sweepAngle += Math.PI * 2;
                    }
                    if (startPoint.bulge < 0) {
                        sweepAngle = Math.PI * 2 - sweepAngle;
                    }
                    if (sweepAngle < 0) {
                        sweepAngle += Math.PI * 2;
                    }
                    fLineLength = sweepAngle * arcCircleRadius;

                    // Inclusive bounds and the break below mean a mileage exactly on a shared
                    // vertex uses the earlier segment.
                    if (fFrontMaleage >= fMiles && fFrontMaleage <= (fMiles + fLineLength)) {

                        bFind = true;
                        // Sweep angle is the arc length travelled into this segment divided by the
                        // radius.
                        double fSweepAngle = fFrontMaleage - fMiles;
                        fSweepAngle = fSweepAngle / arcCircleRadius;
                        // Negative bulge reverses the turn (2π − sweep), as in ArcPara's negative
                        // direction. The output angle is built from the start angle with the sweep
                        // added instead of subtracted.
                        if (startPoint.bulge < 0) {
                            ca.angle = -PI - beginAngle + fSweepAngle;
                            fSweepAngle = PI * 2 - fSweepAngle;
                        } else {
                            ca.angle = -beginAngle - fSweepAngle;
                        }

                        // Rotates the start offset about the centre in the (pointY, pointX) plane,
                        // so the result's x stays on the pointY axis and y on the pointX axis.
                        ca.x = (startPoint.pointY - arcCircleCenterX) * Math.cos(fSweepAngle)
                                - (startPoint.pointX - arcCircleCenterY) * Math.sin(fSweepAngle) + arcCircleCenterX;
                        ca.y = (startPoint.pointX - arcCircleCenterY) * Math.cos(fSweepAngle)
                                + (startPoint.pointY - arcCircleCenterX) * Math.sin(fSweepAngle) + arcCircleCenterY;

                        // Height is linear in arc length between the two vertices, so halfway
                        // along an arc gives the mean of their heights.
                        double myDist = fFrontMaleage - fMiles;
                        ca.z = startPoint.pointH + (endPoint.pointH - startPoint.pointH) * myDist / fLineLength;
                        break;
                    }
                } else {
                    fLineLength = Math
                            .sqrt((endPoint.pointX - startPoint.pointX) * (endPoint.pointX - startPoint.pointX)
                                    + (endPoint.pointY - startPoint.pointY) * (endPoint.pointY - startPoint.pointY));
                    // This angle is measured from +pointX toward +pointY, so cos moves along
                    // pointX (written to y) and sin along pointY (written to x).
                    double angle = Math.atan2(endPoint.pointY - startPoint.pointY, endPoint.pointX - startPoint.pointX);
                    if (fFrontMaleage >= fMiles && fFrontMaleage <= (fMiles + fLineLength)) {
                        double myDist = fFrontMaleage - fMiles;
                        bFind = true;
                        // Example: start (pointX 0, pointY 0), end (pointX 0, pointY 4), mileage
                        // 1: angle π/2, so y = 0 and x = 1.
                        ca.y = startPoint.pointX + Math.cos(angle) * myDist;
                        ca.x = startPoint.pointY + Math.sin(angle) * myDist;
                        ca.z = startPoint.pointH + (endPoint.pointH - startPoint.pointH) * myDist / fLineLength;
                        // π/2 − atan2(ΔpointX, ΔpointY) gives the same direction as the angle
                        // above, up to a multiple of 2π.
                        ca.angle = PI / 2 - Math
                                .atan2(endPoint.pointX - startPoint.pointX, endPoint.pointY - startPoint.pointY);
                        break;
                    }
                }
            }
        }
        // No segment matched: a negative mileage falls back to the first vertex and any other
        // value to the last, which covers mileage beyond the total length.
        if (!bFind) {
            if (fFrontMaleage < 0) {
                ca.y = arrayPoint.get(0).pointX;
                ca.x = arrayPoint.get(0).pointY;
                ca.z = arrayPoint.get(0).pointH;
                // The direction needs a neighbouring vertex; with a single vertex, angle is left
                // as the new CoordinateAngle holds it.
                if (arrayPoint.size() >= 2) {
                    double myAngle = Math.atan2(arrayPoint.get(1).pointX - arrayPoint.get(0).pointX,
                            arrayPoint.get(1).pointY - arrayPoint.get(0).pointY);

                    if (arrayPoint.get(0).bulge > 1E-6 || arrayPoint.get(0).bulge < -1E-6) {
                        ca.angle = arrayPoint.get(0).bulge;
                    } else {
                        // A straight first segment reports the same π/2 − atan2(ΔpointX, ΔpointY)
                        // direction used inside the loop.
                        ca.angle = PI / 2 - myAngle;
                    }
                }
            } else {
                // Past the end: the last vertex's plane coordinates and height are returned with
                // the last segment's direction.
                ca.y = arrayPoint.get(arrayPoint.size() - 1).pointX;
                ca.x = arrayPoint.get(arrayPoint.size() - 1).pointY;
                ca.z = arrayPoint.get(arrayPoint.size() - 1).pointH;
                if (arrayPoint.size() >= 2) {
                    double myAngle = Math.atan2(
                            arrayPoint.get(arrayPoint.size() - 1).pointX
                                    - arrayPoint.get(arrayPoint.size() - 2).pointX,
                            arrayPoint.get(arrayPoint.size() - 1).pointY
                                    - arrayPoint.get(arrayPoint.size() - 2).pointY);

                    if (arrayPoint.get(arrayPoint.size() - 1).bulge > 1E-6
                            || arrayPoint.get(arrayPoint.size() - 1).bulge < -1E-6) {
                        ca.angle = arrayPoint.get(arrayPoint.size() - 1).bulge;
                    } else {
                        ca.angle = PI / 2 - myAngle;
                    }
                }
            }
        }

        return ca;
    }

    /**
     * Text mapped by xUtils to the Parameter column; the getter and setter store and return it
     * without parsing.
     */
    @Column(name = "Parameter")
    private String parameter;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * One circular arc or circle: its start, middle, end and centre points plus derived radius,
     * angles, direction and length. Gson writes and reads it with toGson and fromGson, and the
     * static methods of the outer class read the derived values.
     */
    public static class ArcPara {
        /**
         * Deserialises with the shared Gson instance. Fields missing from the JSON keep their
         * initial values, such as the new Point objects and iArcKind 0.
         */
        public static ArcPara fromGson(String gsonString) {
            return gson.fromJson(gsonString, ArcPara.class);
        }

        /**
         * Each point carries geodetic values (lat, lon, height) beside plane values (X, Y, H). The
         * CoordType passed to the position accessors picks the trio: CT_BLH selects geodetic, and
         * any other value selects plane.
         */
        public static class Point {
            public String sCode;
            public String sName;
            public double pointLat;
            public double pointLon;
            public double pointHeight;

            /**
             * recalCenter reads pointY as the north-like axis and pointX as the east-like axis, so
             * atan2(ΔpointX, ΔpointY) is the angle used throughout.
             */
            public double pointX;
            public double pointY;
            public double pointH;
        }

        private double startPointMileage; // 拼接前的站线站起始里程。
        /**
         * Mileage values; the geometry methods shown here do not read them.
         */
        private double currentStakeoutMile;
        private double stakeoutOffset;
        private double stakeoutInterval;
        private int stakeType; // 1为换手
        private double fRadius; // 半径
        private double fDistance; // 点与圆心的距离
        private int iDirection; // 顺时针为正，逆时针为负
        private double fArcLength; // 圆弧的长度
        private double fAngle; // 圆弧对应的角度
        private double fStartAngel; // 展示起始点角度
        private double fStopAngel; // 展示终止点角度
        private double fMiddleAngel; // 展示中间角度
        private int iArcKind = 0; // 0为单段圆弧，1为两段弧的第一段，2为两段弧的第二段，100为逐步算法的外圈圆弧,110为不按显示角度算的圆弧
        private int iShape = 0; // 0为缓圆，1为长圆

        /**
         * The points start non-null so setters work on a new object; a JSON null for a point field
         * can still leave one null, which the accessors guard against.
         */
        private Point startPoint = new Point();
        private Point midPoint = new Point();
        private Point endPoint = new Point();
        private Point circlePoint = new Point();

        /**
         * Static, so Gson's default rules leave it out of the JSON. The adapter registered for
         * SurveyLineParam only affects fields of that type.
         */
        private static Gson gson = new GsonBuilder()
                .registerTypeAdapter(SurveyLineParam.class, new SurveyLineParam()).create();

        /**
         * Null when the centre point is null. CT_BLH returns latitude, longitude and height; any
         * other type returns pointX, pointY and pointH.
         */
        public Position3d getCenterPos(CoordType ct) {
            if (circlePoint == null)
                return null;

            if (ct == CT_BLH)
                return new Position3d(circlePoint.pointLat, circlePoint.pointLon, circlePoint.pointHeight);
            else
                return new Position3d(circlePoint.pointX, circlePoint.pointY, circlePoint.pointH);
        }

        /**
         * Returns an empty string, not null, when the centre point is missing. The name, code and
         * position accessors for the other points follow the same null rule.
         */
        public String getCircleCode() {
            if (circlePoint == null)
                return "";
            return circlePoint.sCode;
        }

        public String getCirclePointName() {
            if (circlePoint == null)
                return "";
            return circlePoint.sName;
        }

        public double getCurrentStakeoutMile() {
            return currentStakeoutMile;
        }

        public String getEndPointCode() {
            if (endPoint == null)
                return "";
            return endPoint.sCode;
        }

        public String getEndPointName() {
            if (endPoint == null)
                return "";
            return endPoint.sName;
        }

        public String getMidPointCode() {
            if (midPoint == null)
                return "";
            return midPoint.sCode;
        }

        public String getMidPointName() {
            if (midPoint == null)
                return "";
            return midPoint.sName;
        }

        public Position3d getMidPos(CoordType ct) {
            if (midPoint == null)
                return null;

            if (ct == CT_BLH)
                return new Position3d(midPoint.pointLat, midPoint.pointLon, midPoint.pointHeight);
            else
                return new Position3d(midPoint.pointX, midPoint.pointY, midPoint.pointH);
        }

        /**
         * Index 0 selects start, 1 the middle, 2 the end and 3 the centre. Any other index, or a
         * null point, gives 0. pointAlongOffset relies on 0, 1 and 2 for height interpolation.
         */
        public double getPointH(int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return 0;
            else
                return tempPoint.pointH;
        }

        /**
         * Same index mapping as getPointH, reading the geodetic height instead.
         */
        public double getPointHeight(int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return 0;
            else
                return tempPoint.pointHeight;
        }

        /**
         * Same index mapping; returns latitude, or 0 for an unknown index or a null point.
         */
        public double getPointLat(int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return 0;
            else
                return tempPoint.pointLat;
        }

        /**
         * Same index mapping; returns longitude.
         */
        public double getPointLon(int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return 0;
            else
                return tempPoint.pointLon;
        }

        /**
         * Same index mapping; returns the plane X, the east-like axis in recalCenter.
         */
        public double getPointX(int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return 0;
            else
                return tempPoint.pointX;
        }

        /**
         * Same index mapping; returns the plane Y, the north-like axis in recalCenter.
         */
        public double getPointY(int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return 0;
            else
                return tempPoint.pointY;
        }

        public int getStakeType() {
            return stakeType;
        }

        public double getStakeoutInterval() {
            return stakeoutInterval;
        }

        public double getStakeoutOffset() {
            return stakeoutOffset;
        }

        public String getStartPointCode() {
            if (startPoint == null)
                return "";
            return startPoint.sCode;
        }

        public double getStartPointMileage() {
            return startPointMileage;
        }

        public String getStartPointName() {
            if (startPoint == null)
                return "";
            return startPoint.sName;
        }

        /**
         * Null when the start point is null; otherwise the trio chosen by CoordType, as in
         * getCenterPos.
         */
        public Position3d getStartPos(CoordType ct) {
            if (startPoint == null)
                return null;

            if (ct == CT_BLH)
                return new Position3d(startPoint.pointLat, startPoint.pointLon, startPoint.pointHeight);
            else
                return new Position3d(startPoint.pointX, startPoint.pointY, startPoint.pointH);
        }

        public Position3d getStopPos(CoordType ct) {
            if (endPoint == null)
                return null;

            if (ct == CT_BLH)
                return new Position3d(endPoint.pointLat, endPoint.pointLon, endPoint.pointHeight);
            else
                return new Position3d(endPoint.pointX, endPoint.pointY, endPoint.pointH);
        }

        public double getfAngle() {
            return fAngle;
        }

        public double getfArcLength() {
            return fArcLength;
        }

        public double getfDistance() {
            return fDistance;
        }

        public double getfMiddleAngel() {
            return fMiddleAngel;
        }

        public double getfRadius() {
            return fRadius;
        }

        public double getfStartAngel() {
            return fStartAngel;
        }

        public double getfStopAngel() {
            return fStopAngel;
        }

        public int getiArcKind() {
            return iArcKind;
        }

        public int getiDirection() {
            return iDirection;
        }

        public int getiShape() {
            return iShape;
        }

        /**
         * Rebuilds the derived fields from the points. Kinds 0 and 100 fit a circle through three
         * points and set centre, radius, angles, direction and length. Kind 1 finds the centre
         * from start, end, the stored radius and the stored direction. Kind 110 only sets a
         * full-circle length. Any other kind, including 2, leaves everything unchanged.
         */
        public void recalCenter() {
            if (iArcKind == 0 || iArcKind == 100) {
                // 已知三点计算圆心
                double fNorthPre = startPoint.pointY, fEastPre = startPoint.pointX, fNorthM = midPoint.pointY,
                        fEastM = midPoint.pointX, fNorthPost = endPoint.pointY, fEastPost = endPoint.pointX;
                // 两条弦的中垂线联立求解
                double fA1 = (fNorthM - fNorthPre) * 2.0;
                // Each equation Ai·north + Bi·east = Ci is the perpendicular bisector of one
                // chord: start to middle for i = 1, middle to end for i = 2.
                double fB1 = (fEastM - fEastPre) * 2.0;
                double fNorthMSq = fNorthM * fNorthM;
                double fEastMSq = fEastM * fEastM;
                double fC1 = fNorthMSq + fEastMSq - fNorthPre * fNorthPre - fEastPre * fEastPre;
                double fA2 = (fNorthPost - fNorthM) * 2.0;
                double fB2 = (fEastPost - fEastM) * 2.0;
                double fC2 = fNorthPost * fNorthPost + fEastPost * fEastPost - fNorthMSq - fEastMSq;
                // Cramer's rule on the two bisectors. The three points must not be collinear, or
                // the determinant is 0. Example: start (E 10, N 0), middle (E 0, N 10), end (E
                // −10, N 0) give det 800 and centre (0, 0).
                double fDet = fB1 * fA2 - fB2 * fA1;
                double fY = (fB1 * fC2 - fB2 * fC1) / fDet;
                double fX = (fA2 * fC1 - fA1 * fC2) / fDet;
                // Radius is the distance from the centre to the start point; 10 in the example.
                double fRadius = Math.sqrt((fY - fNorthPre) * (fY - fNorthPre) + (fX - fEastPre) * (fX - fEastPre));
                // Angles about the centre as atan2(Δeast, Δnorth). In the example they are π/2, 0
                // and −π/2.
                double fAngleStartToCenter = Math.atan2(fEastPre - fX, fNorthPre - fY);
                double fAngleMiddleToCenter = Math.atan2(fEastM - fX, fNorthM - fY);
                double fAngleEndToCenter = Math.atan2(fEastPost - fX, fNorthPost - fY);
                // 由三点角度次序判断方向
                int iDir;
                // The product is positive when start, middle and end come in increasing cyclic
                // order of angle, and negative when they come in decreasing order. The example
                // gives (−π)(−π/2)(−π/2) < 0, so the direction is −1.
                if ((fAngleEndToCenter - fAngleStartToCenter) * (fAngleEndToCenter - fAngleMiddleToCenter)
                        * (fAngleMiddleToCenter - fAngleStartToCenter) < 0.0) {
                    iDir = -1;
                } else {
                    iDir = 1;
                }
                setfRadius(fRadius);
                circlePoint.pointX = fX;
                circlePoint.pointY = fY;
                // The centre height is the mean of the end heights; the middle height is not used.
                circlePoint.pointH = (startPoint.pointH + endPoint.pointH) / 2.0;
                double fOffset;
                // Stored angles are centre-to-point angles plus π/2 or 3π/2 by direction.
                // getNearByMilesArc subtracts the same offsets, so they must stay in step.
                if (iDir > 0) {
                    fOffset = PI / 2;
                } else {
                    fOffset = PI * 3 / 2;
                }
                double fAngleMiddlePoint = fAngleMiddleToCenter + fOffset;
                double fAngleBeginPoint = fAngleStartToCenter + fOffset;
                double fAngleEndPoint = fAngleEndToCenter + fOffset;
                // Wraps into [0, 2π]. An angle of exactly 2π is kept: in the example, begin is π/2
                // + 3π/2 = 2π and stays 2π.
                if (fAngleBeginPoint < 0.0) {
                    fAngleBeginPoint += 2 * PI;
                }
                if (fAngleEndPoint < 0.0) {
                    fAngleEndPoint += 2 * PI;
                }
                if (fAngleMiddlePoint < 0.0) {
                    fAngleMiddlePoint += 2 * PI;
                }
                if (fAngleBeginPoint > 2 * PI) {
                    fAngleBeginPoint -= 2 * PI;
                }
                if (fAngleEndPoint > 2 * PI) {
                    fAngleEndPoint -= 2 * PI;
                }
                if (fAngleMiddlePoint > 2 * PI) {
                    fAngleMiddlePoint -= 2 * PI;
                }
                setfStartAngel(fAngleBeginPoint);
                setfStopAngel(fAngleEndPoint);
                setfMiddleAngel(fAngleMiddlePoint);
                setiDirection(iDir);

                // Kind 100 always gets the full circumference. Otherwise length is measured from
                // begin to end in the arc's own direction.
                if (iArcKind == 100) {
                    setfArcLength(fRadius * 2 * PI);
                } else if (iDir > 0) {
                    // Positive direction with the angle rising from begin to end takes the plain
                    // difference; otherwise it takes the complement.
                    if (fAngleEndPoint >= fAngleBeginPoint) {
                        setfArcLength(Math.abs(fAngleEndPoint - fAngleBeginPoint) * fRadius);
                    } else {
                        setfArcLength((2 * PI - Math.abs(fAngleBeginPoint - fAngleEndPoint)) * fRadius);
                    }
                } else {
                    // Negative direction runs through falling angle. In the example, begin 2π and
                    // end π give |2π − π| · 10 = 10π, a half circle.
                    if (fAngleEndPoint >= fAngleBeginPoint) {
                        setfArcLength((2 * PI - Math.abs(fAngleBeginPoint - fAngleEndPoint)) * fRadius);
                    } else {
                        setfArcLength(Math.abs(fAngleBeginPoint - fAngleEndPoint) * fRadius);
                    }
                }
            } else if (iArcKind == 1) {
                // 已知起止点和半径计算圆心
                double fNorthPre = startPoint.pointY, fEastPre = startPoint.pointX, fNorthPost = endPoint.pointY,
                        fEastPost = endPoint.pointX;
                // Kind 1 reads the radius and direction already stored; both must be set before
                // this call.
                double fRadius = getfRadius();
                double fX1, fY1, fX2, fY2;
                if (fNorthPre != fNorthPost) {
                    // 圆心在中垂线 y = m - k*x 上，与圆方程联立得一元二次方程
                    double fHalf = (Math.pow(fNorthPost, 2.0) - Math.pow(fNorthPre, 2.0) + Math.pow(fEastPost, 2.0)
                            - Math.pow(fEastPre, 2.0)) / 2.0;
                    // The centre lies on the chord's perpendicular bisector, north = fM − fK·east.
                    // Putting that into the circle through the start point gives fA·e² + fB·e + fC
                    // = 0.
                    double fDNorth = fNorthPost - fNorthPre;
                    double fM = fHalf / fDNorth;
                    double fK = (fEastPost - fEastPre) / fDNorth;
                    double fA = Math.pow(fK, 2.0) + 1.0;
                    double fT = fNorthPre - fM;
                    double fB = fT * 2.0 * fK - fEastPre * 2.0;
                    double fC = Math.pow(fT, 2.0) + Math.pow(fEastPre, 2.0) - Math.pow(fRadius, 2.0);
                    double fNegB = -fB;
                    // The radius must be at least half the chord length, or fDelta is negative and
                    // Math.sqrt returns NaN for both centres.
                    double fDelta = fB * fB - 4.0 * fA * fC;
                    // The two roots are the two possible centres, one on each side of the chord.
                    fX1 = (Math.sqrt(fDelta) + fNegB) / 2.0 / fA;
                    fY1 = fM - fK * fX1;
                    fX2 = (fNegB - Math.sqrt(fDelta)) / 2.0 / fA;
                    fY2 = fM - fK * fX2;
                } else {
                    // When the ends share a north value, the bisector is the line east = midpoint.
                    // Example: ends at east 0 and 6, radius 5: half chord 3, offset √(25 − 9) = 4,
                    // centres at north −4 and +4.
                    fX1 = (fEastPost + fEastPre) / 2.0;
                    double fHalfChord = fEastPost - fX1;
                    double fOffsetSq = fRadius * fRadius - fHalfChord * fHalfChord;
                    fY1 = fNorthPre - Math.sqrt(fOffsetSq);
                    fY2 = fNorthPre + Math.sqrt(fOffsetSq);
                    fX2 = fX1;
                }
                // For each candidate, the sweep from start to end is computed in the stored
                // direction and wrapped into [0, 2π).
                double fAngleEnd1 = Math.atan2(endPoint.pointX - fX1, endPoint.pointY - fY1);
                double fAngleStart1 = Math.atan2(startPoint.pointX - fX1, startPoint.pointY - fY1);
                double fAngleEnd2 = Math.atan2(endPoint.pointX - fX2, endPoint.pointY - fY2);
                double fAngleStart2 = Math.atan2(startPoint.pointX - fX2, startPoint.pointY - fY2);
                double fSweep1;
                double fSweep2;
                if (getiDirection() > 0) {
                    fSweep1 = fAngleEnd1 - fAngleStart1;
                    fSweep2 = fAngleEnd2 - fAngleStart2;
                } else {
                    fSweep1 = fAngleStart1 - fAngleEnd1;
                    fSweep2 = fAngleStart2 - fAngleEnd2;
                }
                if (fSweep1 < 0.0) {
                    fSweep1 += 2 * PI;
                }
                if (fSweep2 < 0.0) {
                    fSweep2 += 2 * PI;
                }
                // 缓圆取转角较小的圆心，长圆取转角较大的圆心
                if (getiShape() == 0 ? !(fSweep1 <= fSweep2) : !(fSweep1 >= fSweep2)) {
                    // Candidate 1 is replaced when it does not fit the shape. Shape 0 keeps the
                    // smaller sweep and shape 1 the larger: sweeps 1.2 and 5.1 keep candidate 1
                    // for shape 0 and switch to candidate 2 for shape 1.
                    fY1 = fY2;
                    fX1 = fX2;
                }
                circlePoint.pointX = fX1;
                circlePoint.pointY = fY1;
                // As in the three-point branch, the centre height is the mean of the end heights.
                circlePoint.pointH = (startPoint.pointH + endPoint.pointH) / 2.0;
                // 圆心至P1点角度
                double fAngleBeginPoint = Math.atan2(fEastPre - fX1, fNorthPre - fY1);
                // 圆心至P2点角度
                double fAngleEndPoint = Math.atan2(fEastPost - fX1, fNorthPost - fY1);
                {
                    // Same offsets and wrapping as the three-point branch. The middle angle is not
                    // updated here, so kind 0's height split in pointAlongOffset cannot use it for
                    // kind 1.
                    if (getiDirection() > 0.0) {
                        fAngleBeginPoint += PI / 2;
                        fAngleEndPoint += PI / 2;

                    } else {
                        fAngleBeginPoint += PI * 3 / 2;
                        fAngleEndPoint += PI * 3 / 2;
                    }
                }
                {
                    if (fAngleBeginPoint < 0.0) {
                        fAngleBeginPoint += 2 * PI;
                    }
                    if (fAngleEndPoint < 0.0) {
                        fAngleEndPoint += 2 * PI;
                    }
                    if (fAngleBeginPoint > 2 * PI) {
                        fAngleBeginPoint -= 2 * PI;
                    }
                    if (fAngleEndPoint > 2 * PI) {
                        fAngleEndPoint -= 2 * PI;
                    }
                }
                setfStartAngel(fAngleBeginPoint);
                setfStopAngel(fAngleEndPoint);
                // Length follows the stored direction, the same way as in the three-point branch.
                if (getiDirection() > 0.0) {
                    if (fAngleEndPoint >= fAngleBeginPoint) {
                        setfArcLength(Math.abs(fAngleEndPoint - fAngleBeginPoint) * fRadius);
                    } else {
                        setfArcLength((2 * PI - Math.abs(fAngleBeginPoint - fAngleEndPoint)) * fRadius);
                    }
                } else {
                    if (fAngleEndPoint >= fAngleBeginPoint) {
                        setfArcLength((2 * PI - Math.abs(fAngleBeginPoint - fAngleEndPoint)) * fRadius);
                    } else {
                        setfArcLength(Math.abs(fAngleBeginPoint - fAngleEndPoint) * fRadius);
                    }
                }

            } else if (iArcKind == 110) {
                // Uses the radius field as already set; the centre and angles are left untouched.
                setfArcLength(fRadius * 2 * PI);
            }
        }

        /**
         * Writes the geodetic trio for CT_BLH and the plane trio otherwise. pos must be non-null.
         * recalCenter overwrites the plane X, Y and H for kinds 0, 1 and 100.
         */
        public void setCenterPos(CoordType ct, Position3d pos) {
            if (circlePoint == null)
                return;

            if (ct == CT_BLH) {
                circlePoint.pointLat = pos.getX();
                circlePoint.pointLon = pos.getY();
                circlePoint.pointHeight = pos.getZ();
            } else {
                circlePoint.pointX = pos.getX();
                circlePoint.pointY = pos.getY();
                circlePoint.pointH = pos.getZ();
            }
        }

        public void setCirclePointCode(String sCode) {
            if (circlePoint == null)
                return;
            circlePoint.sCode = sCode;
        }

        public void setCirclePointName(String sName) {
            if (circlePoint == null)
                return;
            circlePoint.sName = sName;
        }

        public void setCurrentStakeoutMile(double currentStakeoutMile) {
            this.currentStakeoutMile = currentStakeoutMile;
        }

        public void setEndPointCode(String sCode) {
            if (endPoint == null)
                return;
            endPoint.sCode = sCode;
        }

        public void setEndPointName(String sName) {
            if (endPoint == null)
                return;
            endPoint.sName = sName;
        }

        public void setMidPointCode(String sCode) {
            if (midPoint == null)
                return;
            midPoint.sCode = sCode;
        }

        public void setMidPointName(String sName) {
            if (midPoint == null)
                return;
            midPoint.sName = sName;
        }

        /**
         * Same index mapping as getPointH. An unknown index or a null point is ignored silently.
         */
        public void setPointH(double pointH, int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return;
            else
                tempPoint.pointH = pointH;
        }

        /**
         * Same index mapping; writes the geodetic height.
         */
        public void setPointHeight(double pointHeight, int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return;
            else
                tempPoint.pointHeight = pointHeight;
        }

        /**
         * Same index mapping; writes latitude. setPointLon below writes longitude the same way.
         */
        public void setPointLat(double pointLat, int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return;
            else
                tempPoint.pointLat = pointLat;
        }

        public void setPointLon(double pointLon, int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return;
            else
                tempPoint.pointLon = pointLon;
        }

        /**
         * Same index mapping; writes plane X. Call recalCenter afterwards for the derived fields
         * to match.
         */
        public void setPointX(double pointX, int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return;
            else
                tempPoint.pointX = pointX;
        }

        /**
         * Same index mapping; writes plane Y, the north-like axis in recalCenter.
         */
        public void setPointY(double pointY, int index) {
            Point tempPoint = null;

            switch (index) {
                case 0:
                    tempPoint = startPoint;
                    break;
                case 1:
                    tempPoint = midPoint;
                    break;
                case 2:
                    tempPoint = endPoint;
                    break;
                case 3:
                    tempPoint = circlePoint;
                    break;
                default:
                    break;
            }

            if (tempPoint == null)
                return;
            else
                tempPoint.pointY = pointY;
        }

        public void setStakeType(int stakeType) {
            this.stakeType = stakeType;
        }

        public void setStakeoutInterval(double stakeoutInterval) {
            this.stakeoutInterval = stakeoutInterval;
        }

        public void setStakeoutOffset(double stakeoutOffset) {
            this.stakeoutOffset = stakeoutOffset;
        }

        public void setStartPointCode(String sCode) {
            if (startPoint == null)
                return;
            startPoint.sCode = sCode;
        }

        public void setStartPointMileage(double startPointMileage) {
            this.startPointMileage = startPointMileage;
        }

        public void setStartPointName(String sName) {
            if (startPoint == null)
                return;
            startPoint.sName = sName;
        }

        public void setfAngle(double fAngle) {
            this.fAngle = fAngle;
        }

        public void setfArcLength(double fArcLength) {
            this.fArcLength = fArcLength;
        }

        public void setfDistance(double fDistance) {
            this.fDistance = fDistance;
        }

        public void setfMiddleAngel(double fMiddleAngel) {
            this.fMiddleAngel = fMiddleAngel;
        }

        public void setfRadius(double fRadius) {
            this.fRadius = fRadius;
        }

        public void setfStartAngel(double fStartAngel) {
            this.fStartAngel = fStartAngel;
        }

        public void setfStopAngel(double fStopAngel) {
            this.fStopAngel = fStopAngel;
        }

        public void setiArcKind(int iArcKind) {
            this.iArcKind = iArcKind;
        }

        public void setiDirection(int iDirection) {
            this.iDirection = iDirection;
        }

        public void setiShape(int iShape) {
            this.iShape = iShape;
        }

        /**
         * Serialises every non-static field, including derived values, so a round trip through
         * fromGson does not need recalCenter.
         */
        public String toGson() {
            return gson.toJson(this);
        }
    }

    /**
     * An ordered vertex list for a polyline with optional arcs, serialised with Gson. The static
     * getNearByMiles, getNextMiles and pointAlongOffset methods take its arrayPoint list.
     */
    public static class PolyLinePara {
        /**
         * Deserialises with the shared Gson instance; a missing arrayPoint keeps the initial empty
         * list.
         */
        public static PolyLinePara fromGson(String gsonString) {
            return gson.fromJson(gsonString, PolyLinePara.class);
        }

        /**
         * A vertex; its plane X and Y are the coordinates the polyline methods measure with.
         */
        public static class Point {
            public String sCode;
            public String sName;
            public double pointLat;
            public double pointLon;
            public double pointHeight;

            public double pointX;
            public double pointY;
            public double pointH;
            /**
             * Applies to the segment from this vertex to the next. A magnitude of 1e-6 or less
             * means straight; a positive or negative value sets which way the arc turns, and 1
             * makes a half circle.
             */
            public double bulge;
        }

        private double startPointMileage; // 拼接前的站线站起始里程。
        private int stakeNo; // 放样点编号
        private int stakeType; // 1为换手
        private double currentStakeoutMile;

        private double stakeoutOffset;
        private double stakeoutInterval;

        /**
         * Public and mutable; the index accessors below and the static geometry methods read it
         * directly.
         */
        public ArrayList<Point> arrayPoint = new ArrayList<>();

        /**
         * Static, so Gson leaves it out of the JSON; the adapter only touches SurveyLineParam
         * fields.
         */
        private static Gson gson = new GsonBuilder()
                .registerTypeAdapter(SurveyLineParam.class, new SurveyLineParam()).create();

        public double getCurrentStakeoutMiles() {
            return currentStakeoutMile;
        }

        /**
         * Only the upper bound is checked: an index at or past the size returns 0, while a
         * negative index reaches ArrayList.get, which throws.
         */
        public double getPointBulge(int index) {
            if (index >= arrayPoint.size()) {
                return 0;
            } else {
                return arrayPoint.get(index).bulge;
            }
        }

        /**
         * Same bound rule as getPointBulge, returning an empty string for an index past the end.
         */
        public String getPointCode(int index) {
            if (index >= arrayPoint.size()) {
                return "";
            } else {
                return arrayPoint.get(index).sCode;
            }
        }

        public double getPointH(int index) {
            if (index >= arrayPoint.size()) {
                return 0;
            } else {
                return arrayPoint.get(index).pointH;
            }
        }

        public double getPointHeight(int index) {
            if (index >= arrayPoint.size()) {
                return 0;
            } else {
                return arrayPoint.get(index).pointHeight;
            }
        }

        public double getPointLat(int index) {
            if (index >= arrayPoint.size()) {
                return 0;
            } else {
                return arrayPoint.get(index).pointLat;
            }
        }

        public double getPointLon(int index) {
            if (index >= arrayPoint.size()) {
                return 0;
            } else {
                return arrayPoint.get(index).pointLon;
            }
        }

        public String getPointName(int index) {
            if (index >= arrayPoint.size()) {
                return "";
            } else {
                return arrayPoint.get(index).sName;
            }
        }

        public double getPointX(int index) {
            if (index >= arrayPoint.size()) {
                return 0;
            } else {
                return arrayPoint.get(index).pointX;
            }
        }

        public double getPointY(int index) {
            if (index >= arrayPoint.size()) {
                return 0;
            } else {
                return arrayPoint.get(index).pointY;
            }
        }

        public int getStakeNo() {
            return stakeNo;
        }

        public int getStakeType() {
            return stakeType;
        }

        public double getStakeoutInterval() {
            return stakeoutInterval;
        }

        public double getStakeoutOffset() {
            return stakeoutOffset;
        }

        public double getStartPointMileage() {
            return startPointMileage;
        }

        /**
         * Null for an empty list; otherwise the first vertex's trio chosen by CoordType.
         */
        public Position3d getStartPos(CoordType ct) {
            if (arrayPoint.size() == 0)
                return null;

            if (ct == CT_BLH)
                return new Position3d(arrayPoint.get(0).pointLat, arrayPoint.get(0).pointLon,
                        arrayPoint.get(0).pointHeight);
            else
                return new Position3d(arrayPoint.get(0).pointX, arrayPoint.get(0).pointY, arrayPoint.get(0).pointH);
        }

        /**
         * Null for an empty list; otherwise the last vertex's trio.
         */
        public Position3d getStopPos(CoordType ct) {
            if (arrayPoint.size() == 0)
                return null;

            if (ct == CT_BLH)
                return new Position3d(arrayPoint.get(arrayPoint.size() - 1).pointLat,
                        arrayPoint.get(arrayPoint.size() - 1).pointLon, arrayPoint.get(arrayPoint.size() - 1).pointHeight);
            else
                return new Position3d(arrayPoint.get(arrayPoint.size() - 1).pointX,
                        arrayPoint.get(arrayPoint.size() - 1).pointY, arrayPoint.get(arrayPoint.size() - 1).pointH);
        }

        public void setCurrentStakeoutMile(double currentStakeoutMile) {
            this.currentStakeoutMile = currentStakeoutMile;
        }

        /**
         * Writes to an index past the end are ignored; a negative index throws from ArrayList. The
         * other setters below follow the same rule.
         */
        public void setPointBulge(double bulge, int index) {
            if (index >= arrayPoint.size()) {
                return;
            } else {
                arrayPoint.get(index).bulge = bulge;
            }
        }

        public void setPointCode(String code, int index) {
            if (index >= arrayPoint.size()) {
                return;
            } else {
                arrayPoint.get(index).sCode = code;
            }

        }

        public void setPointH(double newH, int index) {
            if (index >= arrayPoint.size()) {
                return;
            } else {
                arrayPoint.get(index).pointH = newH;
            }
        }

        public void setPointHeight(double newHeight, int index) {
            if (index >= arrayPoint.size()) {
                return;
            } else {
                arrayPoint.get(index).pointHeight = newHeight;
            }
        }

        public void setPointLat(double newLat, int index) {
            if (index >= arrayPoint.size()) {
                return;
            } else {
                arrayPoint.get(index).pointLat = newLat;
            }
        }

        public void setPointLon(double newLon, int index) {
            if (index >= arrayPoint.size()) {
                return;
            } else {
                arrayPoint.get(index).pointLon = newLon;
            }
        }

        public void setPointName(String name, int index) {
            if (index >= arrayPoint.size()) {
                return;
            } else {
                arrayPoint.get(index).sName = name;
            }
        }

        public void setPointX(double newX, int index) {
            if (index >= arrayPoint.size()) {
                return;
            } else {
                arrayPoint.get(index).pointX = newX;
            }
        }

        public void setPointY(double newY, int index) {
            if (index >= arrayPoint.size()) {
                return;
            } else {
                arrayPoint.get(index).pointY = newY;
            }
        }

        public void setStakeNo(int stakeNo) {
            this.stakeNo = stakeNo;
        }

        public void setStakeType(int stakeType) {
            this.stakeType = stakeType;
        }

        public void setStakeoutInterval(double stakeoutInterval) {
            this.stakeoutInterval = stakeoutInterval;
        }

        public void setStakeoutOffset(double stakeoutOffset) {
            this.stakeoutOffset = stakeoutOffset;
        }

        public void setStartPointMileage(double startPointMileage) {
            this.startPointMileage = startPointMileage;
        }

        /**
         * Serialises the whole vertex list with the non-static fields.
         */
        public String toGson() {
            return gson.toJson(this);
        }
    }

    /**
     * A straight line given by its two end points in both geodetic and plane form, plus stakeout
     * settings. Serialised with its own Gson instance.
     */
    public static class Para {
        /**
         * Deserialises with this class's Gson instance; missing fields keep Java defaults.
         */
        public static Para fromGson(String gsonString) {
            return gson.fromJson(gsonString, Para.class);
        }

        // 起点参数
        private double startPointX;
        private double startPointY;
        private double startPointH;
        private double startPointLon;
        private double startPointLat;
        private double startPointHeight;
        private String startPointName;

        // 终点参数
        private double stopPointX;
        private double stopPointY;
        private double stopPointH;
        private double stopPointLon;
        private double stopPointLat;
        private double stopPointHeight;
        private String stopPointName;

        private double startPointMileage; // 拼接前的站线站起始里程。
        private int currentStakeoutIndex; // 当前放到的索引
        private double stakeoutOffset;
        private double stakeoutInterval;
        /**
         * Stored and returned as given; nothing shown here derives it from the end points.
         */
        private double azimuth;

        private int iLoftNumberByV = 0; // 根据v求得的放样点个数

        /**
         * Static, so Gson leaves it out of the JSON. Its adapter covers StraightLineParam fields,
         * which Para does not declare.
         */
        private static Gson gson = new GsonBuilder()
                .registerTypeAdapter(StraightLineParam.class, new StraightLineParam()).create();

        public double getAzimuth() {
            return azimuth;
        }

        public int getCurrentStakeoutIndex() {
            return currentStakeoutIndex;
        }

        public double getStakeoutInterval() {
            return stakeoutInterval;
        }

        public double getStakeoutOffset() {
            return stakeoutOffset;
        }

        public double getStartPointH() {
            return startPointH;
        }

        public double getStartPointHeight() {
            return startPointHeight;
        }

        public double getStartPointLat() {
            return startPointLat;
        }

        public double getStartPointLon() {
            return startPointLon;
        }

        public double getStartPointMileage() {
            return startPointMileage;
        }

        public String getStartPointName() {
            return startPointName;
        }

        public double getStartPointX() {
            return startPointX;
        }

        public double getStartPointY() {
            return startPointY;
        }

        /**
         * CT_BLH returns latitude, longitude and height; any other CoordType returns the plane X,
         * Y and H.
         */
        public Position3d getStartPos(CoordType ct) {
            if (ct == CT_BLH)
                return new Position3d(startPointLat, startPointLon, startPointHeight);
            else
                return new Position3d(startPointX, startPointY, startPointH);
        }

        public double getStopPointH() {
            return stopPointH;
        }

        public double getStopPointHeight() {
            return stopPointHeight;
        }

        public double getStopPointLat() {
            return stopPointLat;
        }

        public double getStopPointLon() {
            return stopPointLon;
        }

        public String getStopPointName() {
            return stopPointName;
        }

        public double getStopPointX() {
            return stopPointX;
        }

        public double getStopPointY() {
            return stopPointY;
        }

        /**
         * Same CoordType rule as getStartPos, for the stop point.
         */
        public Position3d getStopPos(CoordType ct) {
            if (ct == CT_BLH)
                return new Position3d(stopPointLat, stopPointLon, stopPointHeight);
            else
                return new Position3d(stopPointX, stopPointY, stopPointH);
        }

        public int getiLoftNumberByV() {
            return iLoftNumberByV;
        }

        public void setAzimuth(double azimuth) {
            this.azimuth = azimuth;
        }

        public void setCurrentStakeoutIndex(int currentStakeoutIndex) {
            this.currentStakeoutIndex = currentStakeoutIndex;
        }

        public void setStakeoutInterval(double stakeoutInterval) {
            this.stakeoutInterval = stakeoutInterval;
        }

        public void setStakeoutOffset(double stakeoutOffset) {
            this.stakeoutOffset = stakeoutOffset;
        }

        public void setStartPointH(double startPointH) {
            this.startPointH = startPointH;
        }

        public void setStartPointHeight(double startPointHeight) {
            this.startPointHeight = startPointHeight;
        }

        public void setStartPointLat(double startPointLat) {
            this.startPointLat = startPointLat;
        }

        public void setStartPointLon(double startPointLon) {
            this.startPointLon = startPointLon;
        }

        public void setStartPointMileage(double startPointMileage) {
            this.startPointMileage = startPointMileage;
        }

        public void setStartPointName(String startPointName) {
            this.startPointName = startPointName;
        }

        public void setStartPointX(double startPointX) {
            this.startPointX = startPointX;
        }

        public void setStartPointY(double startPointY) {
            this.startPointY = startPointY;
        }

        public void setStopPointH(double stopPointH) {
            this.stopPointH = stopPointH;
        }

        public void setStopPointHeight(double stopPointHeight) {
            this.stopPointHeight = stopPointHeight;
        }

        public void setStopPointLat(double stopPointLat) {
            this.stopPointLat = stopPointLat;
        }

        public void setStopPointLon(double stopPointLon) {
            this.stopPointLon = stopPointLon;
        }

        public void setStopPointName(String stopPointName) {
            this.stopPointName = stopPointName;
        }

        public void setStopPointX(double stopPointX) {
            this.stopPointX = stopPointX;
        }

        public void setStopPointY(double stopPointY) {
            this.stopPointY = stopPointY;
        }

        public void setiLoftNumberByV(int iLoftNumberByV) {
            this.iLoftNumberByV = iLoftNumberByV;
        }

        /**
         * Serialises all non-static fields with this class's Gson instance.
         */
        public String toGson() {
            return gson.toJson(this);
        }
    }

}
