/*
 * Event carrying one boolean, bIsRefreshCAD, which getFlag returns to receivers.
 */
package com.garrobex.eventbus;

public class EventLayerRefresh {
    boolean bIsRefreshCAD;
    public EventLayerRefresh(boolean bIsRefreshCAD) {
        this.bIsRefreshCAD = bIsRefreshCAD;
    }
    public boolean getFlag() {
        return bIsRefreshCAD;
    }
}
