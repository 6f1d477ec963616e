/*
 * Serializes a LineStraightLine.Para to and from a flat JSON object that describes a straight line
 * by its start and stop points, each with a name, X/Y/H values and latitude, longitude and height,
 * plus a start mileage, an azimuth and a loft count. write emits every property in a fixed order,
 * and read accepts them in any order and routes each through the matching setter. The key
 * constants are the stored format that both directions share.
 */
package com.garrobex.coordinate;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.garrobex.databases.LineStraightLine;

import java.io.IOException;

public class StraightLineParam extends TypeAdapter<LineStraightLine.Para> {
    /**
     * Short stored name for the loft count; changing any of these strings stops JSON written with
     * the old names from being read back.
     */
    private static final String KEY_LOFTNUMBYV = "LoftN";

    private static final String KEY_START_POINT_NAME = "StartPointName";
    private static final String KEY_START_POINT_X = "StartPointX";
    private static final String KEY_START_POINT_Y = "StartPointY";
    private static final String KEY_START_POINT_H = "StartPointH";
    private static final String KEY_START_POINT_LAT = "StartPointLat";
    private static final String KEY_START_POINT_LON = "StartPointLon";
    private static final String KEY_START_POINT_HEIGHT = "StartPointHeight";

    private static final String KEY_STOP_POINT_NAME = "StopPointName";
    private static final String KEY_STOP_POINT_X = "StopPointX";
    private static final String KEY_STOP_POINT_Y = "StopPointY";
    private static final String KEY_STOP_POINT_H = "StopPointH";
    private static final String KEY_STOP_POINT_LAT = "StopPointLat";
    private static final String KEY_STOP_POINT_LON = "StopPointLon";
    private static final String KEY_STOP_POINT_HEIGHT = "StopPointHeight";

    private static final String KEY_START_POINT_MILEAGE = "StartPointMileage";
    private static final String KEY_AZIMUTH = "Azimuth";

    @Override
    public LineStraightLine.Para read(JsonReader in) throws IOException {
        // The new Para starts from its constructor defaults, and keys missing from the JSON leave
        // those values unchanged.
        LineStraightLine.Para para = new LineStraightLine.Para();

        in.beginObject();
        while (in.hasNext()) {
            // Dispatch is by name, so the order of properties in the JSON does not matter; for
            // example, Azimuth may come before StartPointName.
            switch (in.nextName()){
                case KEY_START_POINT_NAME:
                    // Names are read with nextString, which also accepts a JSON number and returns
                    // its text.
                    para.setStartPointName(in.nextString());
                    break;
                case KEY_START_POINT_X:
                    para.setStartPointX(in.nextDouble());
                    break;
                case KEY_START_POINT_Y:
                    para.setStartPointY(in.nextDouble());
                    break;
                case KEY_START_POINT_H:
                    para.setStartPointH(in.nextDouble());
                    break;
                case KEY_START_POINT_LAT:
                    para.setStartPointLat(in.nextDouble());
                    break;
                case KEY_START_POINT_LON:
                    para.setStartPointLon(in.nextDouble());
                    break;
                case KEY_START_POINT_HEIGHT:
                    para.setStartPointHeight(in.nextDouble());
                    break;
                case KEY_STOP_POINT_NAME:
                    para.setStopPointName(in.nextString());
                    break;
                case KEY_STOP_POINT_X:
                    para.setStopPointX(in.nextDouble());
                    break;
                case KEY_STOP_POINT_Y:
                    para.setStopPointY(in.nextDouble());
                    break;
                case KEY_STOP_POINT_H:
                    para.setStopPointH(in.nextDouble());
                    break;
                case KEY_STOP_POINT_LAT:
                    para.setStopPointLat(in.nextDouble());
                    break;
                case KEY_STOP_POINT_LON:
                    para.setStopPointLon(in.nextDouble());
                    break;
                case KEY_STOP_POINT_HEIGHT:
                    para.setStopPointHeight(in.nextDouble());
                    break;
                case KEY_START_POINT_MILEAGE:
                    para.setStartPointMileage(in.nextDouble());
                    break;
                case KEY_AZIMUTH:
                    para.setAzimuth(in.nextDouble());
                    break;
                case KEY_LOFTNUMBYV:
                    // nextInt rejects a value with a fractional part, such as 2.5, with
                    // NumberFormatException.
                    para.setiLoftNumberByV(in.nextInt());
                    break;
            }
        }
        // Closing the object leaves the reader after this value, ready for the caller's next
        // token.
        in.endObject();
        return para;
    }

    @Override
    public void write(JsonWriter out, LineStraightLine.Para value) throws IOException {
        out.beginObject();
        // The emission order follows the key declarations, but read does not depend on it because
        // it matches on names.
        out.name(KEY_START_POINT_NAME).value(value.getStartPointName());
        out.name(KEY_START_POINT_X).value(value.getStartPointX());
        out.name(KEY_START_POINT_Y).value(value.getStartPointY());
        out.name(KEY_START_POINT_H).value(value.getStartPointH());
        out.name(KEY_START_POINT_LAT).value(value.getStartPointLat());
        out.name(KEY_START_POINT_LON).value(value.getStartPointLon());
        out.name(KEY_START_POINT_HEIGHT).value(value.getStartPointHeight());

        out.name(KEY_STOP_POINT_NAME).value(value.getStopPointName());
        out.name(KEY_STOP_POINT_X).value(value.getStopPointX());
        out.name(KEY_STOP_POINT_Y).value(value.getStopPointY());
        out.name(KEY_STOP_POINT_H).value(value.getStopPointH());
        out.name(KEY_STOP_POINT_LAT).value(value.getStopPointLat());
        out.name(KEY_STOP_POINT_LON).value(value.getStopPointLon());
        out.name(KEY_STOP_POINT_HEIGHT).value(value.getStopPointHeight());

        // Mileage and azimuth are written as plain numbers and read back with nextDouble, so
        // non-finite values make the writer throw unless it is lenient.
        out.name(KEY_START_POINT_MILEAGE).value(value.getStartPointMileage());
        out.name(KEY_AZIMUTH).value(value.getAzimuth());
        // Written last, but read accepts it in any position; it is read with nextInt, so it must
        // stay a whole number.
        out.name(KEY_LOFTNUMBYV).value(value.getiLoftNumberByV());
        out.endObject();
    }
}
