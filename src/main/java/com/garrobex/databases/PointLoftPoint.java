/*
 * Maps a stakeout point to the TbLoftPoint table. It adds a stake-out flag and a count of
 * stake-out attempts to the AbstractPoint fields and reports PT_FYD as its point type. The
 * constructors set the flag to 0 and stamp the current time. The copy from a survey point is the
 * exception: it keeps that point's time.
 */
package com.garrobex.databases;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;

import java.sql.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "TbLoftPoint")
public class PointLoftPoint extends AbstractPoint {
    /**
     * Starts at 0 and grows through stakeOutTimesAdd or setStakeOutTimes.
     */
    @Column(name = "StakeOutTimes")
    Integer StakeOutTimes = 0;
    /**
     * Set to 0 by every constructor; setIsStakeOut records the stake-out result.
     */
    @Column(name = "IsStakeOut")
    Integer IsStakeOut;

    public PointLoftPoint() {
        this.setTime(new Date(System.currentTimeMillis()));
        this.IsStakeOut = 0;
    }

    public Integer getIsStakeOut() {
        return IsStakeOut;
    }

    @Override
    public PointType getPointEnumType() {
        return PointType.PT_FYD;
    }

    @Override
    public Integer getPointType() {
        return PointType.PT_FYD.getIndexId();
    }

    public Integer getStakeOutTimes() {
        return StakeOutTimes;
    }

    /**
     * 设置放样成功状态
     *
     * @param isStakeOut
     */
    public void setIsStakeOut(Integer isStakeOut) {
        IsStakeOut = isStakeOut;
    }

    public void setStakeOutTimes(Integer stakeOutTimes) {
        StakeOutTimes = stakeOutTimes;
    }

    /**
     * Adds one attempt to the count held on this object.
     */
    public void stakeOutTimesAdd() {
        StakeOutTimes++;
    }

    public PointLoftPoint(String pointName, String code, Position3d pos, CoordType coordType) {
        super(pointName, code, pos, coordType);
        this.setTime(new Date(System.currentTimeMillis()));
        this.IsStakeOut = 0;
    }


    public PointLoftPoint(PointSurveyPoint point) {
        // The survey point's BLH position goes to the parent constructor and its NEH position is
        // added afterwards, so both are kept; the coordinate type then switches to NEH.
        super(point.getPointName(), point.getCode(), point.getPos(CoordType.CT_BLH), CoordType.CT_BLH);
        this.setPos(point.getPos(CoordType.CT_NEH), CoordType.CT_NEH);
        this.setTime(point.getTime());
        this.setCoordType(CoordType.CT_NEH);
        this.IsStakeOut = 0;
    }


}
