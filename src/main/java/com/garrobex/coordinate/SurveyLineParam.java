/*
 * Serializes a LineSurveyLine.Para as a JSON object holding one "points" array, in which each
 * point is an object keyed by single letters for name, code, X, Y, H, latitude, longitude, height
 * and bulge. read appends a new Point to arrayPoint before reading its fields and then sets them
 * by position, so list order follows array order. write walks arrayPoint and emits each point's
 * fields directly.
 */
package com.garrobex.coordinate;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.garrobex.databases.LineSurveyLine;

import java.io.IOException;

public class SurveyLineParam extends TypeAdapter<LineSurveyLine.Para> {

    /**
     * Single-letter keys keep each point's JSON compact; they apply only inside a point object,
     * and changing one stops stored data from being read back.
     */
    private static final String KEY_START_POINT_NAME = "N";
    private static final String KEY_START_POINT_CODE = "C";
    private static final String KEY_START_POINT_X = "X";
    private static final String KEY_START_POINT_Y = "Y";
    private static final String KEY_START_POINT_H = "H";
    private static final String KEY_START_POINT_LAT = "L";
    private static final String KEY_START_POINT_LON = "O";
    private static final String KEY_START_POINT_HEIGHT = "A";
    private static final String KEY_START_POINT_BULGE = "B";


    @Override
    public LineSurveyLine.Para read(JsonReader in) throws IOException {
        LineSurveyLine.Para para = new LineSurveyLine.Para();

        in.beginObject();
        while (in.hasNext()) {
            String key = in.nextName();
            switch (key){
                // The only top-level key handled; the array may be empty, and then no points are
                // added.
                case"points":
                    in.beginArray();
                    // i is the zero-based position of the current array element and matches the
                    // index of the Point just appended.
                    for(int i = 0; in.hasNext(); i++) {
                        LineSurveyLine.Para.Point point = new LineSurveyLine.Para.Point();
                        // Added before its fields are read so that arrayPoint already has an entry
                        // at index i when the indexed setters below run.
                        para.arrayPoint.add(point);

                        in.beginObject();
                        while (in.hasNext()) {
                            String keyPoint = in.nextName();
                            switch (keyPoint) {
                                case KEY_START_POINT_NAME:
                                    // The indexed setters address arrayPoint by i, which lines up
                                    // with the Point just appended only when arrayPoint starts
                                    // empty in a new Para; for example, the third array object has
                                    // i = 2.
                                    para.setPointName(in.nextString(), i);
                                    break;
                                case KEY_START_POINT_CODE:
                                    para.setPointCode(in.nextString(), i);
                                    break;
                                case KEY_START_POINT_X:
                                    para.setPointX(in.nextDouble(), i);
                                    break;
                                case KEY_START_POINT_Y:
                                    para.setPointY(in.nextDouble(), i);
                                    break;
                                case KEY_START_POINT_H:
                                    para.setPointH(in.nextDouble(), i);
                                    break;
                                case KEY_START_POINT_LAT:
                                    para.setPointLat(in.nextDouble(), i);
                                    break;
                                case KEY_START_POINT_LON:
                                    para.setPointLon(in.nextDouble(), i);
                                    break;
                                case KEY_START_POINT_HEIGHT:
                                    para.setPointHeight(in.nextDouble(), i);
                                    break;
                                case KEY_START_POINT_BULGE:
                                    para.setPointBulge(in.nextDouble(), i);
                            }
                        }
                        // Closes the point object; the loop then moves on to the next array
                        // element or ends.
                        in.endObject();

                    }
                    in.endArray();
                    break;
        }
    }
        in.endObject();
        return para;
    }

    @Override
    public void write(JsonWriter out, LineSurveyLine.Para para) throws IOException {
        out.beginObject();

        // "points" is always written, as an empty array when arrayPoint has no entries.
        out.name("points").beginArray();
        for(LineSurveyLine.Para.Point point : para.arrayPoint) {
            out.beginObject();
            // Fields are taken directly from each Point rather than through getters, in the same
            // letter order as the key constants.
            out.name(KEY_START_POINT_NAME).value(point.sName);
            out.name(KEY_START_POINT_CODE).value(point.sCode);
            out.name(KEY_START_POINT_X).value(point.pointX);
            out.name(KEY_START_POINT_Y).value(point.pointY);
            out.name(KEY_START_POINT_H).value(point.pointH);
            out.name(KEY_START_POINT_LAT).value(point.pointLat);
            out.name(KEY_START_POINT_LON).value(point.pointLon);
            out.name(KEY_START_POINT_HEIGHT).value(point.pointHeight);
            out.name(KEY_START_POINT_BULGE).value(point.bulge);

            out.endObject();
        }
        out.endArray();

        out.endObject();
    }
}
