/*
 * Event carrying whether the survey is static, plus two public flags; the no-argument constructor
 * leaves isStaticSurvey false.
 */
package com.garrobex.eventbus;

public class EventAntChange {
    boolean isStaticSurvey = false;

    public boolean bSendTil = true;
    public boolean bOptionTil = false;

    public EventAntChange(boolean isStatic) {
        this.isStaticSurvey = isStatic;
    }

    public boolean isStaticSurvey() {
        return isStaticSurvey;
    }

    public EventAntChange() {
    }
}
