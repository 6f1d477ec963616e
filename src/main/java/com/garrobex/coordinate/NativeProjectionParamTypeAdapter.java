/*
 * Converts a NativeProjectionParam to and from a flat JSON object whose property names are the
 * NPP_* constants, as a Gson TypeAdapter. write emits every property in a fixed order, and read
 * walks the object's names in whatever order they arrive and passes each value to the matching
 * setter, so the two sides only have to agree on key names and value types. The projection type is
 * stored as its numeric rtklib id and mapped back through ProjectionType.valueOf(int).
 */
package com.garrobex.coordinate;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NativeProjectionParamTypeAdapter extends TypeAdapter<NativeProjectionParam> {
    /**
     * JSON property names shared by read and write; renaming one changes the stored format, and
     * JSON written with the old name no longer reaches that property.
     */
    private static final String NPP_TYPE = "NPP_TYPE";

    private static final String NPP_OL = "NPP_OL";
    private static final String NPP_CM = "NPP_CM";
    private static final String NPP_FN = "NPP_FN";
    private static final String NPP_FE = "NPP_FE";
    private static final String NPP_SCALE = "NPP_SCALE";
    private static final String NPP_SP1 = "NPP_SP1";
    private static final String NPP_SP2 = "NPP_SP2";

    private static final String NPP_DB = "NPP_DB";
    private static final String NPP_NS = "NPP_NS";

    private static final String NPP_XPositive = "NPP_XP";
    private static final String NPP_YPositive = "NPP_YP";

    private static final String NPP_LON1 = "NPP_LON1";
    private static final String NPP_LON2 = "NPP_LON2";
    private static final String NPP_AZIMUTH = "NPP_AZIMUTH";
    private static final String NPP_SKEWAZIMUTH = "NPP_SKEW_AZIMUTH";
    private static final String NPP_PM = "NPP_PM";

    @Override
    public NativeProjectionParam read(JsonReader in) throws IOException {
        // Starts from a default-constructed object, so any key absent from the JSON leaves that
        // property as the constructor set it.
        NativeProjectionParam param = new NativeProjectionParam();

        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()){
                case NPP_TYPE:
                    // The stored int is matched against rtklib ids, not ordinals: 9 gives eUTM,
                    // while an id that matches no constant, such as 17, makes valueOf throw
                    // IllegalArgumentException.
                    param.setPrjType(ProjectionType.valueOf(in.nextInt()));
                    break;
                case NPP_OL:
                    param.setdOriginLat(in.nextDouble());
                    break;
                case NPP_CM:
                    param.setdCentralMeridian(in.nextDouble());
                    break;
                case NPP_FN:
                    param.setdFalseNorth(in.nextDouble());
                    break;
                case NPP_FE:
                    param.setdFalseEast(in.nextDouble());
                    break;
                case NPP_SCALE:
                    param.setdScale(in.nextDouble());
                    break;
                case NPP_SP1:
                    param.setdStandardParallel1(in.nextDouble());
                    break;
                case NPP_SP2:
                    param.setdStandardParallel2(in.nextDouble());
                    break;
                case NPP_DB:
                    // nextInt throws NumberFormatException when the stored number has a fractional
                    // part, such as 3.5, but accepts 3.0.
                    param.setdDividingBelt(in.nextInt());
                    break;
                case NPP_NS:
                    param.setSouthHemis(in.nextBoolean());
                    break;
                case NPP_XPositive:
                    param.setXNorth(in.nextBoolean());
                    break;
                case NPP_YPositive:
                    param.setYEast(in.nextBoolean());
                    break;
                case NPP_LON1:
                    param.setdStandardLon1(in.nextDouble());
                    break;
                case NPP_LON2:
                    param.setdStandardLon2(in.nextDouble());
                    break;
                case NPP_AZIMUTH:
                    param.setdAzimuth(in.nextDouble());
                    break;
                case NPP_SKEWAZIMUTH:
                    param.setdAzimuthSkew(in.nextDouble());
                    break;
                case NPP_PM:
                    param.setdPM(in.nextDouble());
                    break;
            }
        }
        // Consumes the closing brace so the reader sits after this object when control returns to
        // the caller.
        in.endObject();

        return param;
    }

    @Override
    public void write(JsonWriter out, NativeProjectionParam value) throws IOException {
        out.beginObject();
        // Writes the rtklib id rather than the enum name, which is the form read expects; value
        // and its projection type are dereferenced directly, so both must be non-null.
        out.name(NPP_TYPE).value(value.getPrjType().getIndexId());

        // A non-finite double such as NaN makes JsonWriter throw IllegalArgumentException unless
        // the writer is lenient.
        out.name(NPP_OL).value(value.getdOriginLat());
        out.name(NPP_CM).value(value.getdCentralMeridian());
        out.name(NPP_FN).value(value.getdFalseNorth());
        out.name(NPP_FE).value(value.getdFalseEast());

        out.name(NPP_SCALE).value(value.getdScale());
        out.name(NPP_SP1).value(value.getdStandardParallel1());
        out.name(NPP_SP2).value(value.getdStandardParallel2());

        out.name(NPP_DB).value(value.getiDividingBelt());
        out.name(NPP_NS).value(value.getHemisphereSouth());

        out.name(NPP_XPositive).value(value.getXNorth());
        out.name(NPP_YPositive).value(value.getYEast());

        out.name(NPP_LON1).value(value.getdStandardLon1());
        out.name(NPP_LON2).value(value.getdStandardLon2());

        out.name(NPP_AZIMUTH).value(value.getdAzimuth());
        out.name(NPP_SKEWAZIMUTH).value(value.getdAzimuthSkew());
        out.name(NPP_PM).value(value.getdPM());

        out.endObject();

    }
}
