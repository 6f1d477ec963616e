/*
 * Board handler that reports itself as the TRIMBLE type, does nothing on initialisation, and
 * overrides GSA parsing. ParseGNGSA walks the satellite numbers of a GSA sentence and marks each
 * matching satellite in the observation status's per-system maps as used in the fix. It then
 * copies the PDOP, HDOP and VDOP that follow into the status's DOP holder.
 */
package com.garrobex.gps;

import android.util.Log;

import com.garrobex.constants.BoardType;
import com.garrobex.constants.Dops;
import com.garrobex.io.IGpsStream;

public class CTrimbleBoard extends GpsBoard {

    public final String TrimbleBoardTag = CTrimbleBoard.class.getSimpleName();

    public CTrimbleBoard(final GpsObservationStatus observationStatus) {
        super(observationStatus);
    }

    @Override
    public BoardType GetBoardType() {
        return BoardType.TRIMBLE;
    }

    @Override
    public void InitGNSSBoard(IGpsStream stream) {


    }

    @Override
    public void ParseGNGSA(String szGNGSA, GpsObservationStatus observationStatus) {
        try {

            // Splitting on both commas and '*' puts the checksum in its own field, so the last DOP
            // value parses as a plain number.
            String mData[] = szGNGSA.split("[,*]");
            int id;
            int dop_present_index = -1;
            // The cast requires the status to be a GpsObservationStatusEx; otherwise the
            // ClassCastException is caught below and nothing is updated.
            GpsObservationStatusEx _gpsObservationStatusEx = (GpsObservationStatusEx) observationStatus;
            // Fields 0 to 2 hold the sentence tag, mode and fix type, so satellite numbers begin
            // at index 3.
            for (int i = 3; i < mData.length; ++i) {
                String mValue = mData[i].toString();
                // The first field with a decimal point is taken as PDOP, which ends the satellite
                // list; HDOP and VDOP are expected in the next two fields.
                if (mValue.contains("."))
                {
                    dop_present_index = i;
                    break;
                }
                // Unused satellite slots arrive as empty fields and are skipped rather than
                // parsed.
                if (mValue.isEmpty()) continue;
                id = Integer.parseInt(mValue);
                if (id > 0 && id <= 32) //gps 卫星号 1-32 使用
                {
                    if (_gpsObservationStatusEx.getGPSSat().indexOfKey(id) > -1)
                        _gpsObservationStatusEx.getGPSSat().get(id).SetValid(true);  //定位使用
                }
                else if (id >= 33 && id <= 64)
                {
                    // SBAS numbers 33 to 64 are keyed at 87 plus the number, so satellite 40 is
                    // looked up under key 127.
                    int index = 87 + id; //sbas存放下标87+

                    if (_gpsObservationStatusEx.getSBASSat().indexOfKey(index) > -1)
                        _gpsObservationStatusEx.getSBASSat().get(index).SetValid(true);
                }
                else if ((id >= 65 && id <= 96))
                {

                    if (_gpsObservationStatusEx.getGLNSat().indexOfKey(id) > -1)
                        _gpsObservationStatusEx.getGLNSat().get(id).SetValid(true);
                }
                else if (id >= 100)
                {
                    if (_gpsObservationStatusEx.getBDSat().indexOfKey(id) > -1)
                        _gpsObservationStatusEx.getBDSat().get(id).SetValid(true);
                }
                else
                {
                    // Numbers 97 to 99, and zero or negative numbers, land in this branch.
                    if (_gpsObservationStatusEx.getGLASat().indexOfKey(id) > -1)
                        _gpsObservationStatusEx.getGLASat().get(id).SetValid(true);
                }
            }

            // If fewer than two fields follow PDOP, the index lookups throw and the exception is
            // logged; satellites already marked stay marked. An empty DOP field counts as 0.
            if (dop_present_index > 0) {
                Dops dop = observationStatus.getDopPrecision();
                double pdop = (!mData[dop_present_index].isEmpty()) ? Double.parseDouble(mData[dop_present_index].toString()) : 0;
                double hdop = (!mData[dop_present_index + 1].isEmpty()) ? Double.parseDouble(mData[dop_present_index + 1].toString()) : 0;
                double vdop = (!mData[dop_present_index + 2].isEmpty()) ? Double.parseDouble(mData[dop_present_index + 2].toString()) : 0;
                dop.setDops(0, pdop, hdop, vdop);
            }

        } catch (Exception e) {
            Log.e("ParseGNGSA", e.getMessage());
        }
    }
}
