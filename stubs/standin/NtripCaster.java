// Stand-in for an NTRIP caster server (the internet service com.garrobex.net.NtripClient and NtripServer connect to),
// written from what those two send and the replies they recognise: NTRIP 1.0 over TCP on 127.0.0.1.
//  - "GET / HTTP/1.0" (or a mountpoint it does not have): "SOURCETABLE 200 OK", the source table (one STR line for
//    each mountpoint) and "ENDSOURCETABLE", then it closes.
//  - "GET /<mount> HTTP/1.0" with "Authorization: Basic base64(user:password)" of a known user: "ICY 200 OK", then the
//    data the mountpoint's source uploads; the GGA lines the client sends are kept (the last one per client).
//    Unknown or missing credentials: "HTTP/1.0 401 Unauthorized".
//  - "SOURCE <password> /<mount>" (NTRIP 1.0 server): "ICY 200 OK", and what the server sends after it is relayed
//    to the clients of the mountpoint. Wrong password "ERROR - Bad Password", unknown mountpoint "ERROR - Bad Request",
//    a mountpoint that already has a source "ERROR - EXIST MOUNTPOINT".
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NtripCaster {

    /** One mountpoint: its source password, what the source table says about it, its source and clients. */
    private static class Mountpoint {
        final String name;
        final String sourcePassword;
        final String format;
        final String navSystem;
        final double lat;
        final double lon;
        Socket source;
        final List<Client> clients = new ArrayList<>();

        Mountpoint(String name, String sourcePassword, String format, String navSystem, double lat, double lon) {
            this.name = name;
            this.sourcePassword = sourcePassword;
            this.format = format;
            this.navSystem = navSystem;
            this.lat = lat;
            this.lon = lon;
        }
    }

    /** A client connection to a mountpoint. */
    public static class Client {
        private final String user;
        private final String mount;
        private final OutputStream out;
        private volatile String lastGGA;
        private volatile boolean connected = true;

        Client(String user, String mount, OutputStream out) {
            this.user = user;
            this.mount = mount;
            this.out = out;
        }

        public String getUser() {
            return user;
        }

        public String getMount() {
            return mount;
        }

        /** The last GGA sentence the client sent (without the line end), null before the first. */
        public String getLastGGA() {
            return lastGGA;
        }

        public boolean isConnected() {
            return connected;
        }

        synchronized void send(byte[] data) throws IOException {
            out.write(data);
            out.flush();
        }
    }

    private final int requestedPort;
    private ServerSocket serverSocket;
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, Mountpoint> mountpoints = new LinkedHashMap<>();
    private final List<Socket> sockets = new ArrayList<>();

    /** @param port TCP port on 127.0.0.1, 0 for any free port (see getPort after start) */
    public NtripCaster(int port) {
        this.requestedPort = port;
    }

    public synchronized void addUser(String user, String password) {
        users.put(user, password);
    }

    public synchronized void addMountpoint(String mount, String sourcePassword, String format, String navSystem,
                                           double lat, double lon) {
        mountpoints.put(mount, new Mountpoint(mount, sourcePassword, format, navSystem, lat, lon));
    }

    /** Starts listening; returns the port. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "NtripCaster-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        List<Socket> open;
        synchronized (this) {
            open = new ArrayList<>(sockets);
        }
        for (Socket s : open) {
            closeQuietly(s);
        }
    }

    /** Every client that connected to the mountpoint, in order (disconnected ones stay, isConnected() false). */
    public synchronized List<Client> getClients(String mount) {
        Mountpoint mp = mountpoints.get(mount);
        return mp == null ? new ArrayList<Client>() : new ArrayList<>(mp.clients);
    }

    /** Whether an NTRIP server is uploading to the mountpoint. */
    public synchronized boolean hasSource(String mount) {
        Mountpoint mp = mountpoints.get(mount);
        return mp != null && mp.source != null;
    }

    /** The source table body: one STR line for each mountpoint and ENDSOURCETABLE. */
    public synchronized String getSourceTable() {
        StringBuilder sb = new StringBuilder();
        for (Mountpoint mp : mountpoints.values()) {
            // STR;mountpoint;identifier;format;format-details;carrier;nav-system;network;country;latitude;longitude;
            // nmea;solution;generator;compr-encryp;authentication;fee;bitrate;misc
            sb.append(String.format(Locale.ENGLISH, "STR;%s;%s;%s;;2;%s;standin;;%.2f;%.2f;1;0;standin;none;B;N;0;\r\n",
                    mp.name, mp.name, mp.format, mp.navSystem, mp.lat, mp.lon));
        }
        sb.append("ENDSOURCETABLE\r\n");
        return sb.toString();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                synchronized (this) {
                    sockets.add(socket);
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serve(socket);
                        } catch (IOException ignored) {
                        } finally {
                            closeQuietly(socket);
                            synchronized (NtripCaster.this) {
                                sockets.remove(socket);
                            }
                        }
                    }
                }, "NtripCaster-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String header = readHeader(in);
        if (header == null) return;
        String[] lines = header.split("\r\n");
        String[] request = lines[0].trim().split("\\s+");

        if (request.length >= 2 && request[0].equals("GET")) {
            serveClient(request[1], lines, in, out);
        } else if (request.length >= 3 && request[0].equals("SOURCE")) {
            serveSource(socket, request[1], request[2], in, out);
        } else {
            write(out, "HTTP/1.0 400 Bad Request\r\n\r\n");
        }
    }

    private void serveClient(String path, String[] headerLines, InputStream in, OutputStream out) throws IOException {
        String mount = path.startsWith("/") ? path.substring(1) : path;
        Mountpoint mp;
        synchronized (this) {
            mp = mountpoints.get(mount);
        }
        if (mp == null) {
            String table = getSourceTable();
            write(out, "SOURCETABLE 200 OK\r\n"
                    + "Server: NTRIP standin caster/1.0\r\n"
                    + "Content-Type: text/plain\r\n"
                    + "Content-Length: " + table.length() + "\r\n"
                    + "\r\n"
                    + table);
            return;
        }

        String user = authorizedUser(headerLines);
        if (user == null) {
            write(out, "HTTP/1.0 401 Unauthorized\r\n"
                    + "Server: NTRIP standin caster/1.0\r\n"
                    + "WWW-Authenticate: Basic realm=\"/" + mount + "\"\r\n"
                    + "Connection: close\r\n"
                    + "\r\n");
            return;
        }

        Client client = new Client(user, mount, out);
        client.send("ICY 200 OK\r\n".getBytes(StandardCharsets.ISO_8859_1));
        synchronized (this) {
            mp.clients.add(client);
        }
        try {
            // the client sends GGA lines for the rest of the connection
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    String s = line.toString().trim();
                    if (s.startsWith("$") && s.contains("GGA")) {
                        client.lastGGA = s;
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
        } finally {
            client.connected = false;
        }
    }

    private void serveSource(Socket socket, String password, String path, InputStream in, OutputStream out)
            throws IOException {
        String mount = path.startsWith("/") ? path.substring(1) : path;
        Mountpoint mp;
        synchronized (this) {
            mp = mountpoints.get(mount);
            if (mp == null) {
                write(out, "ERROR - Bad Request\r\n");
                return;
            }
            if (!mp.sourcePassword.equals(password)) {
                write(out, "ERROR - Bad Password\r\n");
                return;
            }
            if (mp.source != null) {
                write(out, "ERROR - EXIST MOUNTPOINT\r\n");
                return;
            }
            mp.source = socket;
        }
        try {
            write(out, "ICY 200 OK\r\n");
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                List<Client> targets;
                synchronized (this) {
                    targets = new ArrayList<>(mp.clients);
                }
                byte[] data = Arrays.copyOf(buf, n);
                for (Client client : targets) {
                    if (!client.connected) continue;
                    try {
                        client.send(data);
                    } catch (IOException e) {
                        client.connected = false;
                    }
                }
            }
        } finally {
            synchronized (this) {
                mp.source = null;
            }
        }
    }

    /** The user of a valid "Authorization: Basic" header line, or null. */
    private synchronized String authorizedUser(String[] headerLines) {
        for (int i = 1; i < headerLines.length; i++) {
            String line = headerLines[i];
            int colon = line.indexOf(':');
            if (colon < 0 || !line.substring(0, colon).trim().equalsIgnoreCase("Authorization")) continue;
            String[] value = line.substring(colon + 1).trim().split("\\s+");
            if (value.length != 2 || !value[0].equalsIgnoreCase("Basic")) return null;
            String credentials;
            try {
                credentials = new String(Base64.getDecoder().decode(value[1]), StandardCharsets.ISO_8859_1);
            } catch (IllegalArgumentException e) {
                return null;
            }
            int sep = credentials.indexOf(':');
            if (sep < 0) return null;
            String user = credentials.substring(0, sep);
            String password = credentials.substring(sep + 1);
            return password.equals(users.get(user)) ? user : null;
        }
        return null;
    }

    /** Reads up to and including the empty line that ends the request header; null at end of stream. */
    private static String readHeader(InputStream in) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int c;
        int match = 0;
        final byte[] end = {'\r', '\n', '\r', '\n'};
        while ((c = in.read()) != -1) {
            header.write(c);
            match = (c == end[match]) ? match + 1 : (c == '\r' ? 1 : 0);
            if (match == 4) {
                return new String(header.toByteArray(), StandardCharsets.ISO_8859_1);
            }
            if (header.size() > 8192) return null;
        }
        return null;
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
