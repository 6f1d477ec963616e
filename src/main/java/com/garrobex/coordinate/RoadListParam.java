/*
 * Public mutable holder for a named road entry with its start and end coordinates and distance.
 */
package com.garrobex.coordinate;

public class RoadListParam {
    public String NAME;
    public Integer SIZE;
    public Double dStartLat;
    public Double dStartLng;
    public Double dEndLat;
    public Double dEndLng;
    public Float fDistance;
}
