/*
 * Event carrying a Boolean that IsHaveNew returns; it is null if the constructor was given null.
 */
package com.garrobex.eventbus;

public class EventVerionCheck {
    private Boolean bHaveNew = false;

    public EventVerionCheck(Boolean bFlag){
        this.bHaveNew = bFlag;
    }

    public Boolean IsHaveNew(){
        return bHaveNew;
    }
}
