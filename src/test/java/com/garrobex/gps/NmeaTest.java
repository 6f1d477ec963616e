/*
 * Feeds checksummed NMEA 0183 sentences into an NMEABoard as a single ASCII byte buffer, then
 * checks the GpsObservationStatusEx it fills: fix status, position, time, speed, DOPs and the
 * satellite table of each constellation. The nmea helper builds each "$body*hh" line, and feed
 * joins the lines with CR LF and hands the whole buffer to DecoderData in one call. The assertions
 * then read back the shared obs object. A second test feeds a sentence whose checksum does not
 * match its body and checks that the earlier results stay as they were.
 */
package com.garrobex.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrobex.TestStorage;
import com.garrobex.constants.NavigationSystem;
import com.garrobex.constants.SatStatus;
import com.garrobex.constants.SolutionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** NMEA 0183 sentences through GpsBoard's decoder (the NMEA receiver board) into the observation status. */
@RunWith(RobolectricTestRunner.class)
public class NmeaTest {
    // 33.8568 S = 33 deg 51.408 min, 70.6693 W = 70 deg 40.158 min
    private static final String GGA = "GPGGA,092725.00,3351.4080000,S,07040.1580000,W,4,12,0.8,12.500,M,5.250,M,1.0,0000";

    /**
     * The board writes every decoded value into this object, and the tests read only from it.
     */
    private final GpsObservationStatusEx obs = new GpsObservationStatusEx();
    private final GpsBoard board = new NMEABoard(obs);

    @Before
    public void setUp() throws Exception {
        TestStorage.fresh();
    }

    /**
     * Every sentence goes into one buffer, so the decoder has to split the sentences at the CR LF
     * line ends itself.
     */
    private void feed(String... sentences) {
        StringBuilder sb = new StringBuilder();
        for (String s : sentences)
            sb.append(s).append("\r\n");
        byte[] b = sb.toString().getBytes(StandardCharsets.US_ASCII);
        board.DecoderData(b, b.length);
    }

    /** $body*hh, hh the XOR of the body's characters. */
    private static String nmea(String body) {
        // The checksum is the XOR of every body character. For example, "AB" gives 0x41 ^ 0x42 =
        // 0x03, so the result is "$AB*03". The %02X format pads the value to two upper-case hex
        // digits.
        int cs = 0;
        for (char c : body.toCharArray())
            cs ^= c;
        return String.format(Locale.ENGLISH, "$%s*%02X", body, cs);
    }

    @Test
    public void sentencesGivePositionDopsSatellitesTimeAndSpeed() {
        feed(nmea(GGA),
                nmea("GPRMC,092725.00,A,3351.4080000,S,07040.1580000,W,10.0,0.0,110326,,,A"),
                nmea("GPGSA,A,3,02,05,12,,,,,,,,,,1.6,0.9,1.3"),
                nmea("GPGSV,1,1,03,02,65,040,47,40,30,300,42,193,48,150,45"),
                nmea("GLGSV,1,1,01,65,35,120,41"),
                nmea("GBGSV,1,1,01,06,45,200,43"),
                nmea("GQGSV,1,1,01,02,40,120,38"),
                nmea("GNGSA,A,3,02,65,166,,,,,,,,,,1.6,0.9,1.3"));

        assertEquals(SolutionStatus.FIX, obs.getSol());
        // The latitude 3351.4080000,S is 33 + 51.408 / 60 = 33.8568, negative for south. The
        // longitude 07040.1580000,W is 70 + 40.158 / 60 = 70.6693, negative for west.
        assertEquals(-33.8568, obs.getPos().getLat(), 1e-9);
        assertEquals(-70.6693, obs.getPos().getLon(), 1e-9);
        assertEquals(12.5 + 5.25, obs.getPos().getHeight(), 1e-4);     // ellipsoidal: MSL height + geoid separation
        // This matches the GGA differential-age field 1.0.
        assertEquals(1, obs.getiDelay());

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2026, Calendar.MARCH, 11, 9, 27, 25);
        // The expected instant combines the RMC date field with the time 092725.00, read as UTC.
        assertEquals(utc.getTimeInMillis(), obs.getTime().getUTCDate().getTime());
        // 10 knots is 10 * 1852 / 3600, about 5.144 m/s.
        assertEquals(10 * 1852 / 3600.0, obs.getSpeed(), 0.01);          // 10 knots in m/s

        assertEquals(1.6, obs.getDopPrecision().getPdop(), 1e-9);
        assertEquals(0.9, obs.getDopPrecision().getHdop(), 1e-9);
        assertEquals(1.3, obs.getDopPrecision().getVdop(), 1e-9);

        // GPGSV gives satellite 02 an elevation of 65, an azimuth of 040 and an SNR of 47. Of the
        // three satellites in that sentence, only 02 is counted as GPS, because 40 and 193 are
        // filed as SBAS and QZSS.
        SatStatus gps = obs.getGPSSat().get(2);
        assertEquals(65, gps.getElevation(), 0);
        assertEquals(40, gps.getAzimuth(), 0);
        assertEquals(47, gps.getFreq1Snr());
        assertEquals(1, obs.getnGPSNum());
        assertEquals(NavigationSystem.SBS, obs.getSBASSat().get(40 + 87).getNavigationType());   // SBAS PRN 127
        assertEquals(NavigationSystem.QZSS, obs.getQZSSSat().get(193).getNavigationType());     // QZSS in GPGSV
        assertEquals(38, obs.getQZSSSat().get(2).getFreq1Snr());                                // QZSS talker GQ
        // Two QZSS satellites are expected: 193 from GPGSV and 02 from the GQ talker.
        assertEquals(2, obs.getQZSSNum());
        assertEquals(35, obs.getGLNSat().get(65).getElevation(), 0);
        assertEquals(200, obs.getBDSat().get(166).getAzimuth(), 0);                            // BDS 6 kept as 166
        // The five constellations are GPS, SBAS, QZSS, GLONASS and BDS, each reached by one of the
        // sentences above.
        assertEquals(5, obs.getTotalConstellNum());

        // GNGSA marks the satellites the solution used
        assertTrue(obs.getGPSSat().get(2).isValid());
        assertTrue(obs.getGLNSat().get(65).isValid());
        assertTrue(obs.getBDSat().get(166).isValid());
        // Satellite 193 is not in the GNGSA list, so it stays invalid even though GPGSV reported
        // it.
        assertFalse(obs.getQZSSSat().get(193).isValid());
    }

    @Test
    public void sentenceWithBadChecksumIsDropped() {
        feed(nmea(GGA));
        // Replacing one latitude digit keeps the sentence length, so the last two characters of
        // moved are its checksum. The next line swaps them for the checksum of the unchanged GGA,
        // so the stated checksum no longer fits the changed body.
        String moved = nmea(GGA.replace("3351.4080000", "3352.4080000"));
        feed(moved.substring(0, moved.length() - 2) + nmea(GGA).substring(moved.length() - 2),
                "$GLGSV,1,1,01,66,35,120,41*00");

        // The latitude still comes from the first, valid GGA, so the altered sentence was ignored.
        // The GLGSV line with *00 stored no GLONASS satellite.
        assertEquals(-33.8568, obs.getPos().getLat(), 1e-9);
        assertEquals(0, obs.getnGLNNum());
    }
}
