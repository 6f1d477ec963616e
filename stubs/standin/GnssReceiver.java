// Stand-in for the GNSS receiver the app talks to over Bluetooth SPP or USB (com.garrobex.io streams), written from the
// code that talks to it: the commands com.garrobex.gps.DevProcedure sends and the replies com.garrobex.gps.CGarrobexBoard
// (model DAVID) and com.garrobex.gps.COscarBoard (model NEORTK2) decode. It reads command lines from `fromApp` (what the
// app writes) and answers on `toApp` (what the app reads), from its own state, and streams its position (setPosition).
//  - DAVID: every command is echoed "Input: - <command>" and answered "<OK" ("<Invalid authcode" for a registration
//    code). "log versiona" and "log ecutoffa" are followed by their #VERSIONA / #ECUTOFFA ASCII logs (CRC32).
//    "log [com1|usb] <name> ontime <s>" starts a log on this link: gpgga gprmc gpgsa gpgsv (NMEA), bestposb rangeb
//    satvisb (binary, ids 42/43/1043, CRC32), rtcm1005 rtcm1006 (RTCM 3); "unlogall [com1|usb]" stops them.
//    "fix position <lat> <lon> <h>" / "fix none" switch fixed-position (GGA quality 7) on and off.
//    setGpsCard(true): VERSIONA names the component GPSCARD as the newer firmware does (the app's newer parser).
//  - NEORTK2: each command is answered by one line "#<NAME>,OK|ERR[,key=value...]" (format: COscarBoard's comment).
//    "VERSION <crc32 of the BT address>" is accepted only for its own Bluetooth address. It streams GGA RMC GSA GSV
//    every second ("datacast on bt gga:<s>" changes the GGA interval), a #TIP bubble report every second, and RTCM
//    1006 in base mode over the phone ("mode base ... pda|pdatersus"). "tilt on" reports #TILTSTAT calibrated.
// RTCM 3 frames the app writes between the command lines (corrections from its NTRIP client) are counted, not read as commands.
// It holds no registration: "log authlista" has no AUTHLIST, "license" answers license=invalid, keys are refused.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class GnssReceiver {
    public enum Model { DAVID, NEORTK2 }

    // satellites in view: system (0 GPS, 1 GLONASS slot, 6 BDS), prn, elevation, azimuth, C/N0 of L1
    private static final int[][] SATS = {
            {0, 2, 65, 40, 47}, {0, 5, 30, 300, 42}, {0, 12, 48, 150, 45}, {0, 15, 22, 230, 39}, {0, 24, 8, 60, 33},
            {0, 29, 55, 95, 46}, {1, 1, 35, 120, 41}, {1, 8, 60, 250, 44}, {1, 17, 15, 20, 36},
            {6, 6, 45, 200, 43}, {6, 14, 25, 330, 38}, {6, 23, 70, 10, 47}};
    private static final String[] DAVID_ORDER = {"satvisb", "rangeb", "bestposb", "gpgga", "gprmc", "gpgsa", "gpgsv",
            "rtcm1005", "rtcm1006"};
    private static final String[] OSCAR_ORDER = {"gga", "rmc", "gsa", "gsv", "tip", "rtcm1006"};

    private final Model model;
    private final String btAddress;
    private final InputStream fromApp;
    private final OutputStream toApp;
    private final List<String> commands = new ArrayList<>();
    private final Map<String, Double> outputs = new LinkedHashMap<>();     // output -> interval in s
    private volatile boolean running;
    private int corrections;        // RTCM 3 frames the app wrote (a rover's corrections)

    private double lat, lon, height;
    private int quality = 1;
    private boolean fixedBase = false;
    private int cutoff = 10;
    private boolean gpsCard = false;
    // NEORTK2 settings
    private boolean nmeaOut = false;
    private int nmeaBaud = 115200;
    private final Map<String, String> nmeaRates = new LinkedHashMap<>();
    private final Set<String> dumps = new LinkedHashSet<>();
    private final Set<String> masks = new LinkedHashSet<>();
    private String lang = "en";
    private String apn = "CMNET";
    private boolean tilt = false;
    private boolean recording = false;
    private String recStart = "manual", recDuration = "0", recFreq = "1", recAnt = "0", recRinex = "4", recSite = "",
            recFile = "";
    private long recStartMillis;
    private long diskFree = 4000000000L;

    public GnssReceiver(Model model, String btAddress, InputStream fromApp, OutputStream toApp) {
        this.model = model;
        this.btAddress = btAddress;
        this.fromApp = fromApp;
        this.toApp = toApp;
        for (String s : new String[]{"gga", "gsa", "gsv", "gst", "rmc", "vtg", "zda"})
            nmeaRates.put(s, "0");
        if (model == Model.NEORTK2) {
            for (String s : new String[]{"gga", "rmc", "gsa", "gsv", "tip"})
                outputs.put(s, 1.0);
        }
    }

    public synchronized void setPosition(double lat, double lon, double height) {
        this.lat = lat;
        this.lon = lon;
        this.height = height;
    }

    // GGA fix quality: 0 none, 1 single, 2 DGPS, 4 fixed, 5 float
    public synchronized void setQuality(int quality) {
        this.quality = quality;
    }

    public synchronized void setGpsCard(boolean gpsCard) {
        this.gpsCard = gpsCard;
    }

    public synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    public synchronized int getCorrections() {
        return corrections;
    }

    // Answers commands; with everySecond also streams what is logged (else only on sendEpoch()).
    public void start(boolean everySecond) {
        running = true;
        Thread reader = new Thread(this::readCommands, "GnssReceiver-commands");
        reader.setDaemon(true);
        reader.start();
        if (everySecond) {
            Thread clock = new Thread(this::clock, "GnssReceiver-clock");
            clock.setDaemon(true);
            clock.start();
        }
    }

    public void stop() {
        running = false;
    }

    // One epoch of everything currently logged, now.
    public synchronized void sendEpoch() {
        for (String name : model == Model.DAVID ? DAVID_ORDER : OSCAR_ORDER)
            if (outputs.containsKey(name))
                emit(name);
    }

    private void clock() {
        for (long tick = 0; running; tick++) {
            synchronized (this) {
                for (String name : model == Model.DAVID ? DAVID_ORDER : OSCAR_ORDER) {
                    Double interval = outputs.get(name);
                    if (interval != null && tick % Math.max(1, Math.round(interval * 10)) == 0)
                        emit(name);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void readCommands() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (running) {
            int b;
            try {
                b = fromApp.read();
            } catch (IOException e) {       // a pipe whose last writer thread ended: wait for the next writer
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    return;
                }
                continue;
            }
            if (b < 0)
                return;
            if (b == 0xD3 && line.size() == 0) {       // an RTCM 3 frame: length, message and CRC-24 are skipped
                try {
                    int len = (fromApp.read() & 0x03) << 8 | fromApp.read();
                    for (int i = 0; i < len + 3; i++)
                        fromApp.read();
                } catch (IOException e) {
                    continue;
                }
                synchronized (this) {
                    corrections++;
                }
                continue;
            }
            if (b != '\n') {
                if (b != '\r')
                    line.write(b);
                continue;
            }
            String cmd = new String(line.toByteArray(), StandardCharsets.US_ASCII).trim();
            line.reset();
            if (!cmd.isEmpty()) {
                synchronized (this) {
                    commands.add(cmd);
                    if (model == Model.DAVID)
                        davidCommand(cmd);
                    else
                        oscarCommand(cmd);
                }
            }
        }
    }

    // ---------------------------------------------------------------- DAVID (NovAtel-like ASCII/binary)

    private void davidCommand(String cmd) {
        String[] t = cmd.toLowerCase(Locale.ENGLISH).split("\\s+");
        send("Input: - " + cmd + "\r\n");
        if (t[0].equals("authcode") || t[0].equals("tersuslicinit")) {
            send("<Invalid authcode\r\n");
            return;
        }
        String log = null;
        try {
            if (t[0].equals("log")) {
                int i = 1;
                boolean thisPort = true;
                if (t.length > 2 && t[1].matches("com\\d|usb\\d?|file")) {
                    thisPort = t[1].equals("com1") || t[1].startsWith("usb");
                    i = 2;
                }
                if (t[i].equals("versiona") || t[i].equals("ecutoffa"))
                    log = t[i];
                else if (thisPort && t.length > i + 2 && t[i + 1].equals("ontime"))
                    outputs.put(t[i], Double.parseDouble(t[i + 2]));
            } else if (t[0].equals("unlogall")) {
                if (t.length == 1 || t[1].equals("com1") || t[1].startsWith("usb"))
                    outputs.clear();
            } else if (t[0].equals("unlog")) {
                outputs.remove(t[t.length - 1]);
            } else if (t[0].equals("ecutoff")) {
                cutoff = (int) Double.parseDouble(t[t.length - 1]);
            } else if (t[0].equals("fix")) {
                fixedBase = t[1].equals("position");
                if (fixedBase)
                    setPosition(Double.parseDouble(t[2]), Double.parseDouble(t[3]), Double.parseDouble(t[4]));
            }
        } catch (RuntimeException e) {
            send("<Invalid Command Parameters\r\n");
            return;
        }
        send("<OK\r\n");
        if ("versiona".equals(log))
            sendAsciiLog("VERSIONA", "1," + (gpsCard ? "GPSCARD" : "BX316") + ",BX316,SI0000001,BX316-HW-1.0,1.0.0");
        else if ("ecutoffa".equals(log))
            sendAsciiLog("ECUTOFFA", String.format(Locale.ENGLISH, "%.1f", (double) cutoff));
    }

    private void sendAsciiLog(String name, String body) {
        // The header's port, idle time and time status are fixed (COM1, 50.0, FINESTEERING) for
        // every log, even one requested on USB. A NovAtel-style receiver fills in the port the log
        // goes out on and its current time status.
        String s = name + ",COM1,0,50.0,FINESTEERING," + gpsWeek() + "," + (gpsMillis() / 1000) + ".000,00000000,0,0;"
                + body;
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        send(String.format(Locale.ENGLISH, "#%s*%08X\r\n", s, crc32(b, 0, b.length)));
    }

    private void sendBinaryLog(int id, ByteBuffer body) {
        int len = body.position();
        ByteBuffer m = ByteBuffer.allocate(28 + len + 4).order(ByteOrder.LITTLE_ENDIAN);
        // The binary header is fixed in the same way, whatever link the log was requested on: port
        // byte 0x20 (COM1), time status 180 (FINESTEERING) and receiver status 0.
        m.put((byte) 0xAA).put((byte) 0x44).put((byte) 0x12).put((byte) 28).putShort((short) id).put((byte) 0)
                .put((byte) 0x20).putShort((short) len).putShort((short) 0).put((byte) 0).put((byte) 180)
                .putShort((short) gpsWeek()).putInt((int) gpsMillis()).putInt(0).putShort((short) 0).putShort((short) 0);
        m.put(body.array(), 0, len);
        m.putInt(crc32(m.array(), 0, 28 + len));
        send(m.array());
    }

    private void bestpos() {
        ByteBuffer b = ByteBuffer.allocate(72).order(ByteOrder.LITTLE_ENDIAN);
        int q = ggaQuality();
        int posType = q == 7 ? 1 : q == 4 ? 50 : q == 5 ? 34 : q == 2 ? 17 : q == 0 ? 0 : 16;
        // Standard deviations come from the fix quality alone (0.01 m fixed, 0.2 m float, 1.5 m
        // otherwise), and the differential and solution ages are always zero. A receiver derives
        // these from its solution.
        float sigma = q == 4 || q == 7 ? 0.01f : q == 5 ? 0.2f : 1.5f;
        b.putInt(q == 0 ? 1 : 0).putInt(posType).putDouble(lat).putDouble(lon).putDouble(height).putFloat(0f)
                .putInt(61).putFloat(sigma).putFloat(sigma).putFloat(sigma * 2).putInt(0).putFloat(0f).putFloat(0f)
                .put((byte) visible().size()).put((byte) used().size()).put(new byte[6]);
        sendBinaryLog(42, b);
    }

    private void range() {
        List<int[]> sats = visible();
        ByteBuffer b = ByteBuffer.allocate(4 + sats.size() * 2 * 44).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(sats.size() * 2);
        for (int[] s : sats) {
            boolean lock = s[2] >= cutoff;
            int prn = s[0] == 1 ? s[1] + 37 : s[1];
            int sys = s[0] == 1 ? 1 : s[0] == 6 ? 4 : 0;
            int l2 = s[0] == 0 ? 9 : 1;
            for (int f = 0; f < 2; f++) {
                // Every observation has zero pseudorange, carrier phase, Doppler and their
                // deviations, and a fixed 100 s lock time, with a C/N0 taken from the table (6 dB
                // lower on the second frequency). A receiver reports measured values.
                b.putShort((short) prn).putShort((short) 0).putDouble(0).putFloat(0f).putDouble(0).putFloat(0f)
                        .putFloat(0f).putFloat(s[4] - 6 * f).putFloat(100f)
                        .putInt((lock ? 1 << 10 : 0) | sys << 16 | (f == 0 ? 0 : l2) << 21);
            }
        }
        sendBinaryLog(43, b);
    }

    private void satvis() {
        for (int system : new int[]{0, 1, 6}) {
            List<int[]> sats = new ArrayList<>();
            for (int[] s : visible())
                if (s[0] == system)
                    sats.add(s);
            ByteBuffer b = ByteBuffer.allocate(16 + sats.size() * 40).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(system).putInt(1).putInt(1).putInt(sats.size());
            for (int[] s : sats) {
                if (system == 1)
                    b.putShort((short) 0).putShort((short) s[1]);
                else
                    b.putShort((short) s[1]).putShort((short) 0);
                b.putInt(0).putDouble(s[2]).putDouble(s[3]).putDouble(0).putDouble(0);
            }
            sendBinaryLog(1043, b);
        }
    }

    // ---------------------------------------------------------------- NEORTK2 ("OSCAR")

    private void oscarCommand(String cmd) {
        String[] t = cmd.split("\\s+");
        String word = t[0].toLowerCase(Locale.ENGLISH);
        String name = "#" + word.toUpperCase(Locale.ENGLISH);
        try {
            oscarCommand(t, word, name);
        } catch (RuntimeException e) {
            reply(name + ",ERR,bad parameters");
        }
    }

    private void oscarCommand(String[] t, String word, String name) {
        switch (word) {
            case "version": {
                byte[] b = (btAddress == null ? "" : btAddress).getBytes(StandardCharsets.US_ASCII);
                if (t.length > 1 && t[1].equals(Integer.toString(crc32(b, 0, b.length))))
                    reply(name + ",OK,type=OSCAR,sn=OS0000001,fw=2.1.0");
                else
                    reply(name + ",ERR,bad key");
                break;
            }
            case "devinfo":
                reply(name + ",OK,pn=NEORTK210,sn=OS0000001,radio=410.125|411.125|412.125|413.125|414.125|415.125"
                        + "|416.125|417.125|418.125|419.125,ntrip=,tcp=");
                break;
            case "staticrecd":
                recording = t.length > 1 && !t[1].equalsIgnoreCase("off");
                if (recording && t.length > 8) {
                    recStart = t[1];
                    recDuration = t[2];
                    recFreq = t[3];
                    cutoff = (int) Double.parseDouble(t[4]);
                    recAnt = t[5];
                    recRinex = t[8];
                    recSite = t.length > 9 ? new String(java.util.Base64.getDecoder().decode(t[9]),
                            StandardCharsets.UTF_8) : "";
                    recFile = String.format(Locale.ENGLISH, "OS0000001_%tj0.dat", Calendar.getInstance());
                    recStartMillis = System.currentTimeMillis();
                }
                reply(name + ",OK," + staticFields());
                break;
            case "staticcfg":
                reply(name + ",OK," + staticFields());
                break;
            case "nmeaout":
                if (t.length > 1) {
                    nmeaOut = t[1].equalsIgnoreCase("on");
                    for (String s : nmeaRates.keySet())
                        nmeaRates.put(s, "0");
                    if (nmeaOut && t.length > 2)
                        nmeaBaud = Integer.parseInt(t[2]);
                    for (int i = 3; nmeaOut && i < t.length; i++) {
                        String[] r = t[i].split(":");
                        nmeaRates.put(r[0].toLowerCase(Locale.ENGLISH), r.length > 1 ? r[1] : "1");
                    }
                }
                StringBuilder rates = new StringBuilder();
                for (Map.Entry<String, String> e : nmeaRates.entrySet())
                    rates.append(',').append(e.getKey()).append('=').append(e.getValue());
                reply(name + ",OK,nmeaout=" + (nmeaOut ? "on" : "off") + ",baud=" + nmeaBaud + rates);
                break;
            case "logdump":
                if (t.length > 1) {
                    dumps.clear();
                    for (int i = 1; i < t.length; i++)
                        if (!t[i].equalsIgnoreCase("none"))
                            dumps.add(t[i].toLowerCase(Locale.ENGLISH));
                }
                reply(name + ",OK,dump=" + String.join("|", dumps));
                break;
            case "mask":
                for (int i = 1; i < t.length - 1; i++) {
                    if (t[t.length - 1].equalsIgnoreCase("on"))
                        masks.add(t[i].toLowerCase(Locale.ENGLISH));
                    else
                        masks.remove(t[i].toLowerCase(Locale.ENGLISH));
                }
                reply(name + ",OK,mask=" + String.join("|", masks));
                break;
            case "lang":
                if (t.length > 1)
                    lang = t[1];
                reply(name + ",OK,lang=" + lang);
                break;
            case "debugcmd":
                if (t.length > 2 && t[2].startsWith("CELL_APN="))
                    apn = t[2].substring("CELL_APN=".length());
                reply(name + ",OK");
                break;
            case "modemstat":
                // The modem status is a fixed ready LTE report with a fixed IMEI and signal level.
                // Only the APN follows the last debugcmd CELL_APN setting.
                reply(name + ",OK,modem=4G,mod=ready,app=" + apn + ",imei=860000000000001,sim=1,reg=1,pdp=1,sys=LTE,sig=-71");
                break;
            case "tilt":
                tilt = t.length > 1 && t[1].equalsIgnoreCase("on");
                reply(name + ",OK,tilt=" + (tilt ? "on" : "off"));
                reply("#TILTSTAT,tiltstat=" + (tilt ? 1 : 0) + ",roll=0.0,pitch=0.0");
                break;
            case "disk":
                if (t.length > 1 && t[1].equalsIgnoreCase("delete"))
                    diskFree = 8000000000L;
                // Free space never shrinks while recording. It only changes when a delete sets it
                // back to the fixed 8000000000 total.
                reply(name + ",OK,total=8000000000,free=" + diskFree);
                break;
            case "license":
                reply(t.length > 1 ? name + ",ERR,invalid key" : name + ",OK,license=invalid,expire=");
                break;
            case "ecutoff":
                cutoff = t.length > 1 ? (int) Double.parseDouble(t[t.length - 1]) : cutoff;
                reply(name + ",OK,cutoff=" + cutoff);
                break;
            case "datacast":
                for (int i = 3; i < t.length; i++) {
                    String[] r = t[i].split(":");
                    outputs.put(r[0].toLowerCase(Locale.ENGLISH), r.length > 1 ? Double.parseDouble(r[1]) : 1.0);
                }
                reply(name + ",OK");
                break;
            case "mode":
                fixedBase = t.length > 1 && t[1].toLowerCase(Locale.ENGLISH).startsWith("base");
                if (fixedBase && t.length > 4 && !t[2].equalsIgnoreCase("auto"))
                    setPosition(Double.parseDouble(t[2]), Double.parseDouble(t[3]), Double.parseDouble(t[4]));
                String link = t[t.length - 1].toLowerCase(Locale.ENGLISH);
                if (fixedBase && (link.equals("pda") || link.equals("pdatersus")))
                    outputs.put("rtcm1006", 1.0);
                else
                    outputs.remove("rtcm1006");
                reply(name + ",OK");
                break;
            default:
                reply(name + ",OK");
                break;
        }
    }

    /**
     * The size is always 0, although the minute count after cf grows while recording, so no file
     * is ever written or reported.
     */
    private String staticFields() {
        return "rec=" + (recording ? "on" : "off") + ",start=" + recStart + ",dur=" + recDuration + ",freq=" + recFreq
                + ",cutoff=" + cutoff + ",ant=" + recAnt + ",rinex=" + recRinex + ",site=" + recSite + ",file=" + recFile
                + ",size=0,cf=" + (recording ? (System.currentTimeMillis() - recStartMillis) / 60000 : 0);
    }

    private void reply(String line) {
        send(line + "\r\n");
    }

    // ---------------------------------------------------------------- output

    private void emit(String name) {
        switch (name) {
            case "gga":
            // GGA always carries an HDOP of 0.8 and a zero geoid separation, and RMC below always
            // gives zero speed and course, where a receiver reports computed values.
            case "gpgga": send(nmea((model == Model.DAVID ? "GP" : "GN") + "GGA," + utc("time") + ","
                    + latLon(lat, 2) + "," + (lat < 0 ? "S" : "N") + "," + latLon(lon, 3) + "," + (lon < 0 ? "W" : "E")
                    + "," + ggaQuality() + "," + String.format(Locale.ENGLISH, "%02d", used().size()) + ",0.8,"
                    + String.format(Locale.ENGLISH, "%.4f", height) + ",M,0.000,M,,")); break;
            case "rmc":
            case "gprmc": send(nmea((model == Model.DAVID ? "GP" : "GN") + "RMC," + utc("time") + ","
                    + (ggaQuality() == 0 ? "V" : "A") + "," + latLon(lat, 2) + "," + (lat < 0 ? "S" : "N") + ","
                    + latLon(lon, 3) + "," + (lon < 0 ? "W" : "E") + ",0.000,0.0," + utc("date") + ",,,A")); break;
            case "gsa":
            case "gpgsa": gsa(); break;
            case "gsv":
            case "gpgsv": gsv(); break;
            // The bubble report is always zero tip with a fixed tipz of 30.00, whether tilt is on
            // or off.
            case "tip": reply("#TIP,tip=0,tipx=0.00,tipy=0.00,tipz=30.00"); break;
            case "bestposb": bestpos(); break;
            case "rangeb": range(); break;
            case "satvisb": satvis(); break;
            case "rtcm1005":
            case "rtcm1006": rtcm(name.equals("rtcm1006") ? 1006 : 1005); break;
            default: break;
        }
    }

    private int ggaQuality() {
        return fixedBase ? 7 : quality;
    }

    /**
     * The sky is the fixed SATS table, filtered only by the mask command. Elevations and azimuths
     * never move and do not depend on position or time, unlike a receiver, which reports what it
     * tracks.
     */
    private List<int[]> visible() {
        List<int[]> list = new ArrayList<>();
        for (int[] s : SATS) {
            String sys = s[0] == 0 ? "gps" : s[0] == 1 ? "glo" : "bds";
            if (!masks.contains(sys))
                list.add(s);
        }
        return list;
    }

    private List<int[]> used() {
        List<int[]> list = new ArrayList<>();
        for (int[] s : visible())
            if (s[2] >= cutoff)
                list.add(s);
        return list;
    }

    // id in NMEA GSA/GSV: GPS prn, GLONASS 64 + slot, BDS prn (GSV) / 160 + prn (GNGSA, as the app numbers BDS)
    private void gsa() {
        for (int system : model == Model.DAVID ? new int[]{0} : new int[]{0, 1, 6}) {
            StringBuilder ids = new StringBuilder();
            int n = 0;
            for (int[] s : used()) {
                if (s[0] == system) {
                    ids.append(',').append(system == 1 ? 64 + s[1] : system == 6 ? 160 + s[1] : s[1]);
                    n++;
                }
            }
            for (; n < 12; n++)
                ids.append(',');
            // The three DOP fields are always 1.5, 0.8 and 1.2, whatever satellites are listed.
            send(nmea((model == Model.DAVID ? "GP" : "GN") + "GSA,A," + (ggaQuality() == 0 ? 1 : 3) + ids + ",1.5,0.8,1.2"));
        }
    }

    private void gsv() {
        for (int system : new int[]{0, 1, 6}) {
            List<int[]> sats = new ArrayList<>();
            for (int[] s : visible())
                if (s[0] == system)
                    sats.add(s);
            int count = (sats.size() + 3) / 4;
            for (int i = 0; i < count; i++) {
                StringBuilder sb = new StringBuilder(system == 0 ? "GP" : system == 1 ? "GL" : "GB");
                sb.append("GSV,").append(count).append(',').append(i + 1).append(',').append(sats.size());
                for (int j = i * 4; j < Math.min(sats.size(), i * 4 + 4); j++) {
                    int[] s = sats.get(j);
                    sb.append(String.format(Locale.ENGLISH, ",%02d,%02d,%03d,%02d", system == 1 ? 64 + s[1] : s[1],
                            s[2], s[3], s[4]));
                }
                send(nmea(sb.toString()));
            }
        }
    }

    // RTCM 3 station ARP (1005, 1006 with antenna height 0) of the current position
    private void rtcm(int type) {
        double a = 6378137.0, f = 1 / 298.257223563, e2 = f * (2 - f);
        double phi = Math.toRadians(lat), lam = Math.toRadians(lon);
        double n = a / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
        double x = (n + height) * Math.cos(phi) * Math.cos(lam);
        double y = (n + height) * Math.cos(phi) * Math.sin(lam);
        double z = (n * (1 - e2) + height) * Math.sin(phi);
        int len = type == 1006 ? 21 : 19;
        byte[] m = new byte[3 + len + 3];
        m[0] = (byte) 0xD3;
        m[1] = (byte) (len >> 8);
        m[2] = (byte) len;
        int p = 24;
        p = bits(m, p, 12, type);
        p = bits(m, p, 12, 0);
        p = bits(m, p, 6, 0);
        p = bits(m, p, 4, 0x0C);                                  // GPS, GLONASS, no Galileo, physical station
        p = bits(m, p, 38, Math.round(x * 10000));
        p = bits(m, p, 2, 0);
        p = bits(m, p, 38, Math.round(y * 10000));
        p = bits(m, p, 2, 0);
        p = bits(m, p, 38, Math.round(z * 10000));
        if (type == 1006)
            bits(m, p, 16, 0);
        int crc = 0;
        for (int i = 0; i < 3 + len; i++) {
            crc ^= (m[i] & 0xFF) << 16;
            for (int j = 0; j < 8; j++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0)
                    crc ^= 0x1864CFB;
            }
        }
        m[3 + len] = (byte) (crc >> 16);
        m[4 + len] = (byte) (crc >> 8);
        m[5 + len] = (byte) crc;
        send(m);
    }

    private static int bits(byte[] buf, int pos, int len, long value) {
        for (int i = 0; i < len; i++) {
            if (((value >> (len - 1 - i)) & 1) != 0)
                buf[(pos + i) / 8] |= (byte) (0x80 >> ((pos + i) % 8));
        }
        return pos + len;
    }

    private static String nmea(String body) {
        int cs = 0;
        for (int i = 0; i < body.length(); i++)
            cs ^= body.charAt(i);
        return String.format(Locale.ENGLISH, "$%s*%02X\r\n", body, cs);
    }

    // ddmm.mmmmmmm / dddmm.mmmmmmm
    private static String latLon(double deg, int degDigits) {
        long m = Math.round(Math.abs(deg) * 60 * 1e7);
        return String.format(Locale.ENGLISH, "%0" + degDigits + "d%02d.%07d", m / 600000000L, m % 600000000L / 10000000L,
                m % 10000000L);
    }

    // "time" hhmmss.ss or "date" ddmmyy, UTC
    private static String utc(String what) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (what.equals("date"))
            return String.format(Locale.ENGLISH, "%1$td%1$tm%1$ty", c);
        return String.format(Locale.ENGLISH, "%1$tH%1$tM%1$tS.%2$02d", c, c.get(Calendar.MILLISECOND) / 10);
    }

    private static long gpsSeconds() {
        // GPS time uses a fixed 18-second offset from UTC, where a receiver takes the current
        // leap-second count from the broadcast navigation data.
        return System.currentTimeMillis() / 1000 - 315964800L + 18;
    }

    private static int gpsWeek() {
        return (int) (gpsSeconds() / 604800);
    }

    private static long gpsMillis() {
        return gpsSeconds() % 604800 * 1000;
    }

    // CRC-32 as the receiver computes it (polynomial 0xEDB88320, no initial or final inversion)
    private static int crc32(byte[] buf, int start, int len) {
        int crc = 0;
        for (int i = start; i < start + len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int j = 0; j < 8; j++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
        }
        return crc;
    }

    private void send(String s) {
        send(s.getBytes(StandardCharsets.US_ASCII));
    }

    private void send(byte[] b) {
        synchronized (toApp) {
            try {
                toApp.write(b);
                toApp.flush();
            } catch (IOException e) {
                // the app is not reading any more (link closed): what it would have got is lost, as on a real link
            }
        }
    }
}
