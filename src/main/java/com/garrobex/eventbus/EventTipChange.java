/*
 * Event holding a status code and two float values, fRoll and fBitch, in public fields set by the
 * constructor.
 */
package com.garrobex.eventbus;

public class EventTipChange {
    public int iStatus;
    public float fRoll;
    public float fBitch;

    public EventTipChange(int iStatus,float fRoll,float fBitch) {
        this.iStatus = iStatus;
        this.fRoll=fRoll;
        this.fBitch=fBitch;
    }
}
