/*
 * Stand-in for the aircraft's event server, which the SDK's SystemEventsProxyThread (inside the app's
 * IFEService) keeps a TCP connection to and which can't be had here. It speaks the protocol as that
 * client reads and writes it: every message is a 4-byte header (the payload length as a big-endian
 * unsigned short, then a short the client sets to 1) followed by that many bytes of UTF-8 JSON.
 * In:  {"command_name":"subscribe"|"unsubscribe","events":[names]}
 * Out: {"event_name":name,"data":{"param1":n}}
 * It keeps each connection's subscriptions, sends the heartbeat event (core.event_server.nop) every
 * 3 s to the connections subscribed to it, inside the client's 9 s window, and sends a PA or
 * decompression state change to the connections subscribed to it when told to: through pa() and
 * decompression() when a test runs it in-process, from its standard input when run alone.
 *
 * Run alone:  mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=events.EventServer (port 50710)
 * then point the app at it with -Dife.events.host=127.0.0.1 -Dife.events.port=50710 and type
 * "pa 1", "pa 0", "decompression 1" or "decompression 0", one to a line.
 */
package events;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventServer {
    public static final String PA = "core.flightdata.td_id_x2_pa_state";
    public static final String DECOMPRESSION = "core.flightdata.td_id_decompression";
    public static final String HEARTBEAT = "core.event_server.nop";
    static final long HEARTBEAT_MILLIS = 3000;

    private static final Pattern COMMAND = Pattern.compile("\"command_name\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern EVENTS = Pattern.compile("\"events\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern NAME = Pattern.compile("\"([^\"]*)\"");

    private final ServerSocket server;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    private EventServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon("event server accept", this::accept);
        daemon("event server heartbeat", this::heartbeat);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static EventServer start(int port) throws IOException {
        return new EventServer(port);
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Connection c : connections)
            c.close();
    }

    /** Sends the PA state (param1, a bitmask; 0 is off) to the connections subscribed to PA. */
    public int pa(int param1) {
        return send(PA, param1);
    }

    /** Sends the decompression state (param1 1 or 0) to the connections subscribed to it. */
    public int decompression(boolean on) {
        return send(DECOMPRESSION, on ? 1 : 0);
    }

    /** Whether some connection is subscribed to the event. */
    public boolean subscribed(String event) {
        for (Connection c : connections)
            if (c.events.contains(event))
                return true;
        return false;
    }

    /** The number of open connections. */
    public int connections() {
        return connections.size();
    }

    public static void main(String[] args) throws IOException {
        EventServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 50710);
        System.out.println("Aircraft event-server stand-in at " + s.host() + ":" + s.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("pa") && words[1].matches("\\d+")) {
                System.out.println("PA " + words[1] + " sent to " + s.pa(Integer.parseInt(words[1])) + " connection(s)");
            } else if (words.length == 2 && words[0].equals("decompression") && words[1].matches("[01]")) {
                System.out.println("Decompression " + words[1] + " sent to " + s.decompression(words[1].equals("1")) + " connection(s)");
            } else if (!line.isBlank()) {
                System.out.println("Say \"pa N\" or \"decompression 0|1\"");
            }
        }
        s.stop();
    }

    private int send(String event, int param1) {
        int sent = 0;
        for (Connection c : connections)
            if (c.events.contains(event) && c.write(event, "{\"param1\":" + param1 + "}"))
                sent++;
        return sent;
    }

    private void accept() {
        while (running) {
            try {
                Connection c = new Connection(server.accept());
                connections.add(c);
                daemon("event server connection", c::read);
            } catch (IOException e) {
                if (!running)
                    return;
            }
        }
    }

    private void heartbeat() {
        while (running) {
            try {
                Thread.sleep(HEARTBEAT_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            for (Connection c : connections)
                if (c.events.contains(HEARTBEAT))
                    c.write(HEARTBEAT, "{}");
        }
    }

    private static void daemon(String name, Runnable work) {
        Thread t = new Thread(work, name);
        t.setDaemon(true);
        t.start();
    }

    /** One client connection and the events it is subscribed to. */
    private class Connection {
        final Socket socket;
        final Set<String> events = ConcurrentHashMap.newKeySet();
        final DataOutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        void read() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int length = in.readUnsignedShort();
                    in.readUnsignedShort();
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    command(new String(payload, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        void command(String json) {
            Matcher command = COMMAND.matcher(json);
            Matcher list = EVENTS.matcher(json);
            if (!command.find() || !list.find())
                return;
            Matcher name = NAME.matcher(list.group(1));
            while (name.find()) {
                if (command.group(1).equals("subscribe"))
                    events.add(name.group(1));
                else if (command.group(1).equals("unsubscribe"))
                    events.remove(name.group(1));
            }
        }

        synchronized boolean write(String event, String data) {
            byte[] payload = ("{\"event_name\":\"" + event + "\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            try {
                out.writeShort(payload.length);
                out.writeShort(1);
                out.write(payload);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }
}
