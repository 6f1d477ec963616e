/*
 * ORM entity for table TbAntenna holding an antenna's name and three float dimensions, with plain
 * getters, setters and constructors.
 */
package com.garrobex.databases;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "TbAntenna")
public class Antenna {
    /**
     * Leaves AntName null and the three floats at 0.
     */
    public Antenna() {

    }

    public float getAntBottomHeight() {
        return this.AntBottomHeight;
    }

    public float getAntCenter() {
        return this.AntCenter;
    }

    public String getAntName() {
        return this.AntName;
    }

    public float getAntRadius() {
        return this.AntRadius;
    }

    public void setAntBottomHeight(float AntBottomHeight) {
        this.AntBottomHeight = AntBottomHeight;
    }

    public void setAntCenter(float AntCenter) {
        this.AntCenter = AntCenter;
    }

    public void setAntName(String AntName) {
        this.AntName = AntName;
    }

    public void setAntRadius(float AntRadius) {
        this.AntRadius = AntRadius;
    }

    public Antenna(String AntName, float AntRadius, float AntCenter, float AntBottomHeight) {
        super();
        this.AntName = AntName;
        this.AntRadius = AntRadius;
        this.AntCenter = AntCenter;
        this.AntBottomHeight = AntBottomHeight;
    }

    /**
     * AntName is the id column, so AntennaDao saves, finds and deletes antennas by name, and
     * saving one whose name already exists replaces that row.
     */
    @Column(name = "AntName", isId = true, property = "NOT NULL UNIQUE")
    String AntName;
    @Column(name = "AntRadius")
    float AntRadius;
    @Column(name = "AntCenter")
    float AntCenter;
    @Column(name = "AntBottomHeight")
    float AntBottomHeight;
}
