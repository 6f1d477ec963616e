/*
 * Converts a DevBase to and from a flat JSON object keyed by the DBT_ constants. The caster site
 * is spread over the IP, PORT, USER and PSW keys. Correction format and link type are stored as
 * integer index ids, and the base position as one text value. read starts from a default DevBase
 * and overrides only the keys it finds, so write and read must stay in step on key names and value
 * types.
 */
package com.garrobex.gps;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.garrobex.constants.DiffFormat;
import com.garrobex.constants.LinkType;
import com.garrobex.constants.Position3d;
import com.garrobex.net.NtripSite.STNtripSite;

import java.io.IOException;
import java.util.Locale;

public class DevBaseTypeAdapter extends TypeAdapter<DevBase> {
    /**
     * These strings are the stored JSON keys; renaming one means existing JSON under the old key
     * is skipped on read.
     */
    private static final String DBT_NAME = "DBT_NAME";
    private static final String DBT_INTERVAL = "DBT_INTERVAL";
    private static final String DBT_CUTOFF = "DBT_CUTOFF";
    private static final String DBT_SITENAME = "DBT_SITENAME";
    private static final String DBT_DIFFTYPE = "DBT_DIFFTYPE";
    private static final String DBT_LINKTYPE = "DBT_LINKTYPE";
    private static final String DBT_BAUDRATE = "DBT_BAUDRATE";
    private static final String DBT_STARTUP = "DBT_STARTUP";
    private static final String DBT_IP = "DBT_IP";
    private static final String DBT_PORT = "DBT_PORT";
    private static final String DBT_USER = "DBT_USER";
    private static final String DBT_PSW = "DBT_PSW";
    private static final String DBT_MP = "DBT_MP";
    private static final String DBT_POS = "DBT_POS";
    /**
     * The key text differs from the constant name: it is stored as "DBT_USECAS".
     */
    private static final String DBT_USE_CALLSIGN = "DBT_USECAS";
    private static final String DBT_CALLSIGN_ID = "DBT_CAS_ID";
    private static final String DBT_CALLSIGN_INT = "DBT_CAS_INT";
    private static final String DBT_BASE_KEEP = "DBT_BASE_KEEP";


    @Override
    public DevBase read(JsonReader reader) throws IOException {
        // Absent keys keep the constructor defaults, such as cut-off 10, baud 115200 and RTCM32.
        DevBase data = new DevBase();
        // Site keys may arrive in any order, so they are collected here and attached after the
        // loop. This replaces the default site even when no site key is present.
        STNtripSite mSite = new STNtripSite();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case DBT_NAME:
                    data.SetWorkModeName(reader.nextString());
                    break;
                case DBT_INTERVAL:
                    data.SetStaticInterval(reader.nextInt());
                    break;
                case DBT_CUTOFF:
                    data.SetCutOff(reader.nextInt());
                    break;
                case DBT_SITENAME:
                    data.SetStaticName(reader.nextString());
                    break;
                case DBT_DIFFTYPE:
                    // Both enums are read back from the integer that write emits with getIndexId.
                    data.SetDiffFormat(DiffFormat.valueOf(reader.nextInt()));
                    break;
                case DBT_LINKTYPE:
                    data.SetLinkType(LinkType.valueOf(reader.nextInt()));
                    break;
                case DBT_BAUDRATE:
                    data.SetRadioBaudRate(reader.nextInt());
                    break;
                case DBT_STARTUP:
                    data.SetBaseStartupType(reader.nextInt());
                    break;
                case DBT_IP:
                    mSite.setSiteHost(reader.nextString());
                    break;
                case DBT_PORT:
                    mSite.setSitePort(reader.nextInt());
                    break;
                case DBT_USER:
                    mSite.setSiteUser(reader.nextString());
                    break;
                case DBT_PSW:
                    mSite.setSitePassword(reader.nextString());
                    break;
                case DBT_MP:
                    data.SetMP(reader.nextString());
                    break;
                case DBT_POS:
                    // Expects latitude;longitude;height, so "30.5;114.3;25.0000" gives (30.5,
                    // 114.3, 25.0). Fewer than three parts, including an empty string, sets the
                    // base to 0,0,0. A non-numeric part throws NumberFormatException out of read.
                    String[] pos = reader.nextString().split(";");
                    if (pos.length > 2)
                        data.SetBasePos(new Position3d(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2])));
                    else
                        data.SetBasePos(new Position3d(0,0,0));
                    break;
                case DBT_USE_CALLSIGN:
                    data.SetCallSignType(reader.nextInt());
                    break;
                case DBT_CALLSIGN_ID:
                    data.SetCallSignID(reader.nextString());
                    break;
                case DBT_CALLSIGN_INT:
                    data.SetCallSignInterval(reader.nextString());
                    break;
                case DBT_BASE_KEEP:
                    data.SetKeep(reader.nextBoolean());
                    break;
                default:
                    // Unknown keys are skipped so their values do not break parsing.
                    reader.skipValue();
                    break;
            }
        }
        data.SetNtripServer(mSite);
        // hasNext is false here, so endObject consumes the closing brace.
        reader.endObject();
        return data;
    }

    @Override
    public void write(JsonWriter writer, DevBase data) throws IOException {
        writer.beginObject();
        writer.name(DBT_NAME).value(data.GetWorkModeName());
        writer.name(DBT_INTERVAL).value(data.GetStaticInterval());
        writer.name(DBT_CUTOFF).value(data.GetCutOff());
        writer.name(DBT_SITENAME).value(data.GetStaticName());
        writer.name(DBT_DIFFTYPE).value(data.GetDiffFormat().getIndexId());
        writer.name(DBT_LINKTYPE).value(data.GetLinkType().getIndexId());
        writer.name(DBT_BAUDRATE).value(data.GetRadioBaudRate());
        writer.name(DBT_STARTUP).value(data.GetBaseStartupType());
        writer.name(DBT_IP).value(data.GetNtripServer().getSiteHost());
        writer.name(DBT_PORT).value(data.GetNtripServer().getSitePort());
        writer.name(DBT_USER).value(data.GetNtripServer().getSiteUser());
        writer.name(DBT_PSW).value(data.GetNtripServer().getSitePassword());
        writer.name(DBT_MP).value(data.GetMP());
        Position3d pos = data.GetBasePos();
        // Locale.ENGLISH keeps the decimal point a '.', which Double.parseDouble in read needs.
        // Latitude and longitude get 10 decimals and height 4, so 30.5, 114.3, 25 becomes
        // "30.5000000000;114.3000000000;25.0000".
        String mkey = String.format(Locale.ENGLISH,"%.10f;%.10f;%.4f",pos.getLat(), pos.getLon(), pos.getHeight());
        writer.name(DBT_POS).value(mkey);
        writer.name(DBT_USE_CALLSIGN).value(data.GetCallSignType());
        writer.name(DBT_CALLSIGN_ID).value(data.GetCallSignID());
        writer.name(DBT_CALLSIGN_INT).value(data.GetCallSignInterval());
        writer.name(DBT_BASE_KEEP).value(data.GetKeep());
        writer.endObject();
    }
}
