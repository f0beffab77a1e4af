/*
 * Stand-in for the carrier's web services (the host that WebServiceClient calls), which can't be had
 * here. It holds its own airports, a recurring flight schedule with a status for each flight and
 * date, a few bookings and the flight subscriptions it is given, and computes every answer from that
 * data and the request, as XML of the shapes the app's models read. Times are the airports' local
 * wall-clock times, written with a +0000 offset as the app expects.
 *
 * Run alone:  mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=carrier.CarrierServer (port 8090)
 * then point the app at it with -Dcarrier.services.url=http://127.0.0.1:8090
 */
package carrier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarrierServer {
    static final String CARRIER = "AC";
    static final int MIN_CONNECTION = 45;
    static final int MAX_CONNECTION = 12 * 60;
    static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    static final DateTimeFormatter WIRE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+0000'");

    /** Code, city; the first six are also origins. */
    static final String[][] AIRPORTS = {
            {"YUL", "Montreal"}, {"YYZ", "Toronto"}, {"YVR", "Vancouver"}, {"YOW", "Ottawa"}, {"YYC", "Calgary"},
            {"YHZ", "Halifax"}, {"CDG", "Paris"}, {"LHR", "London"}, {"FLL", "Fort Lauderdale"}};
    static final int ORIGINS = 6;

    /** Cabin codes in the order first, business, premium economy, economy. */
    static final String[] CABINS = {"F", "J", "O", "Y"};
    static final String[] CABIN_ELEMENTS = {"FirstClass", "BusinessClass", "EconomyPremiumClass", "EconomyClass"};

    static final List<Flight> SCHEDULE = new ArrayList<>();

    static {
        SCHEDULE.add(new Flight("870", "AC", "Mainline", "333", "Airbus A330-300", new int[]{0, 36, 21, 240},
                new Leg("YUL", "CDG", "18:30", "07:40+1", 430, 5520)));
        SCHEDULE.add(new Flight("301", "AC", "Mainline", "320", "Airbus A320", new int[]{0, 14, 0, 132},
                new Leg("YUL", "YVR", "08:00", "10:45", 345, 3680)));
        SCHEDULE.add(new Flight("401", "AC", "Mainline", "321", "Airbus A321", new int[]{0, 16, 0, 174},
                new Leg("YUL", "YYZ", "07:00", "08:15", 75, 504)));
        SCHEDULE.add(new Flight("115", "AC", "Mainline", "789", "Boeing 787-9", new int[]{0, 30, 21, 247},
                new Leg("YYZ", "YVR", "10:00", "12:05", 305, 3350)));
        SCHEDULE.add(new Flight("8001", "BLACKMAPLE", "Regional", "DH4", "Dash 8-400", new int[]{0, 0, 0, 74},
                new Leg("YUL", "YOW", "09:00", "09:45", 45, 151)));
        SCHEDULE.add(new Flight("1900", "AC", "Mainline", "320", "Airbus A320", new int[]{0, 14, 0, 132},
                new Leg("YHZ", "YUL", "06:00", "07:30", 90, 806),
                new Leg("YUL", "YYC", "08:30", "11:10", 280, 3012)));
        SCHEDULE.add(new Flight("1802", "REDROUGE", "Leisure", "763", "Boeing 767-300", new int[]{0, 24, 0, 256},
                new Leg("YYZ", "FLL", "08:00", "11:05", 185, 1930)));
        SCHEDULE.add(new Flight("856", "STARALLIANCE", "Partner", "77W", "Boeing 777-300ER", new int[]{8, 40, 24, 300},
                new Leg("YYZ", "LHR", "19:00", "07:10+1", 430, 5700)));
    }

    private final HttpServer server;
    private final LocalDate today = LocalDate.now();
    private final List<Booking> bookings = new ArrayList<>();
    private final Map<String, Map<String, String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger nextSubscription = new AtomicInteger(1);

    private CarrierServer(int port) throws IOException {
        bookings.add(new Booking("ABC123", "SMITH", false, new String[]{"JOHN", "JANE"},
                new Bound(today.plusDays(10), new Hop("301", 0)), new Bound(today.plusDays(17), new Hop("870", 0))));
        bookings.add(new Booking("XYZ789", "TREMBLAY", false, new String[]{"MARIE"},
                new Bound(today.plusDays(5), new Hop("401", 0), new Hop("115", 0))));
        bookings.add(new Booking("HFX190", "MACDONALD", false, new String[]{"ALEX"},
                new Bound(today.plusDays(3), new Hop("1900", 0), new Hop("1900", 1))));
        bookings.add(new Booking("CNX001", "BROWN", true, new String[]{"SAM"},
                new Bound(today.plusDays(8), new Hop("1802", 0))));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "carrier-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static CarrierServer start(int port) throws IOException {
        return new CarrierServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The subscriptions it holds, by id, each with the form fields it was given. */
    public Map<String, Map<String, String>> subscriptions() {
        return subscriptions;
    }

    public static void main(String[] args) throws IOException {
        CarrierServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Carrier web-services stand-in at " + s.url());
    }

    // ---- requests

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        try {
            switch (path) {
                case "/portal/rest/getFlightsByFlightNumber":
                    reply = flightsXml(CARRIER.equals(query.get("carrierCode"))
                            ? byFlightNumber(query.get("flightNumber"), LocalDate.parse(query.get("date"), QUERY_DATE))
                            : new ArrayList<>());
                    break;
                case "/portal/rest/getFlightsByCityPair":
                    reply = flightsXml(byCityPair(query.get("dep"), query.get("arr"), LocalDate.parse(query.get("date"), QUERY_DATE)));
                    break;
                case "/booking/rest/retrieveBooking":
                    reply = retrieveBooking(element(body, "pnr"), element(body, "lastName"));
                    break;
                case "/portal/rest/addEditFlightSubscription":
                    reply = addSubscription(form(body));
                    break;
                case "/portal/rest/removeFlightSubscription":
                    reply = "<RemoveFlightSubscriptionResponse><Removed>"
                            + (subscriptions.remove(form(body).get("subscriptionId")) != null)
                            + "</Removed></RemoveFlightSubscriptionResponse>";
                    break;
                case "/vacations/rest/getOriginAirports":
                    reply = airportsXml("GetOriginAirportsResponse", "originAirports", ORIGINS);
                    break;
                case "/vacations/rest/getDestinationAirports":
                    reply = airportsXml("GetDestinationAirportsResponse", "destinationAirports", AIRPORTS.length);
                    break;
                default:
                    status = 404;
                    reply = "Not found: " + path;
            }
        } catch (RuntimeException e) {
            // The client reads the body of a 500 as the error's message.
            status = 500;
            reply = String.valueOf(e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- schedule

    /** Each flight with that number that has a leg departing on that date, as the list of its legs. */
    List<List<LegOnDate>> byFlightNumber(String number, LocalDate date) {
        List<List<LegOnDate>> result = new ArrayList<>();
        for (Flight f : SCHEDULE) {
            if (!sameNumber(f.number, number))
                continue;
            List<LocalDate> starts = new ArrayList<>();
            for (Leg leg : f.legs)
                if (!starts.contains(date.minusDays(leg.departureDay)))
                    starts.add(date.minusDays(leg.departureDay));
            for (LocalDate start : starts) {
                List<LegOnDate> legs = new ArrayList<>();
                for (Leg l : f.legs)
                    legs.add(new LegOnDate(f, l, start));
                result.add(legs);
            }
        }
        return result;
    }

    /** Direct legs from dep to arr on that date, then one-stop connections, each sorted by departure. */
    List<List<LegOnDate>> byCityPair(String dep, String arr, LocalDate date) {
        List<LegOnDate> legs = new ArrayList<>();
        for (Flight f : SCHEDULE)
            for (Leg l : f.legs)
                for (int days = 0; days <= 1; days++)
                    legs.add(new LegOnDate(f, l, date.minusDays(l.departureDay).plusDays(days)));
        legs.sort(Comparator.comparing(LegOnDate::departure));

        List<List<LegOnDate>> direct = new ArrayList<>();
        List<List<LegOnDate>> connecting = new ArrayList<>();
        for (LegOnDate first : legs) {
            if (!first.leg.from.equals(dep) || !first.departure().toLocalDate().equals(date))
                continue;
            if (first.leg.to.equals(arr)) {
                direct.add(Collections.singletonList(first));
                continue;
            }
            for (LegOnDate second : legs) {
                long wait = java.time.Duration.between(first.arrival(), second.departure()).toMinutes();
                if (second.leg.from.equals(first.leg.to) && second.leg.to.equals(arr)
                        && wait >= MIN_CONNECTION && wait <= MAX_CONNECTION)
                    connecting.add(List.of(first, second));
            }
        }
        direct.addAll(connecting);
        return direct;
    }

    private static boolean sameNumber(String scheduled, String asked) {
        try {
            return asked != null && Integer.parseInt(scheduled) == Integer.parseInt(asked.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The status of a flight on a date, the same for all its legs: one flight-date in ten is
     * cancelled, two are delayed (by 50 or 75 minutes), the others on time.
     */
    public static Status status(String number, LocalDate date) {
        int h = Math.floorMod((number + "/" + date).hashCode(), 10);
        if (h == 0)
            return new Status("CANCELLED", "CNL", 0);
        if (h <= 2)
            return new Status("DELAYED", "DLY", 25 + 25 * h);
        return new Status("ON TIME", "SCH", 0);
    }

    // ---- bookings and subscriptions

    private String retrieveBooking(String pnr, String lastName) {
        int code = 2301;
        Booking found = null;
        if (pnr == null || !pnr.matches("[A-Z0-9]{6}")) {
            code = 2304;
        } else {
            for (Booking b : bookings) {
                if (b.pnr.equals(pnr)) {
                    if (!b.surname.equalsIgnoreCase(lastName == null ? "" : lastName.trim()))
                        code = 2302;
                    else if (b.cancelled)
                        code = 2303;
                    else {
                        code = 0;
                        found = b;
                    }
                }
            }
        }
        StringBuilder x = new StringBuilder("<RetrieveBookingResponse><bookingInfo>");
        if (found == null)
            return x.append("<bookingReturnCode>").append(code).append("</bookingReturnCode></bookingInfo></RetrieveBookingResponse>").toString();

        x.append("<pnr>").append(found.pnr).append("</pnr><bookingReturnCode>0</bookingReturnCode>");
        for (int p = 0; p < found.givenNames.length; p++) {
            x.append("<passenger><givenName>").append(found.givenNames[p]).append("</givenName><surname>")
                    .append(found.surname).append("</surname>");
            int rph = 1;
            for (Bound bound : found.bounds)
                for (Hop hop : bound.hops)
                    x.append("<seat flightRph=\"").append(rph++).append("\" flightNumber=\"").append(hop.number)
                            .append("\"><seatNumber>").append(20 + rph).append((char) ('A' + p)).append("</seatNumber></seat>");
            x.append("</passenger>");
        }
        int rph = 1;
        for (Bound bound : found.bounds) {
            x.append("<flights>");
            for (Hop hop : bound.hops) {
                Flight f = flight(hop.number);
                LegOnDate l = new LegOnDate(f, f.legs[hop.leg], bound.date);
                String carrier = "<code>" + CARRIER + "</code><shortName>" + f.operator + "</shortName>";
                x.append("<segment flightNumber=\"").append(f.number).append("\" rph=\"").append(rph++)
                        .append("\" stops=\"0\" aircraftType=\"").append(f.aircraftCode).append("\" aircraftName=\"")
                        .append(f.aircraftName).append("\">")
                        .append("<departure><code>").append(l.leg.from).append("</code><scheduledDateTime>")
                        .append(WIRE_TIME.format(l.departure())).append("</scheduledDateTime></departure>")
                        .append("<arrival><code>").append(l.leg.to).append("</code><scheduledDateTime>")
                        .append(WIRE_TIME.format(l.arrival())).append("</scheduledDateTime></arrival>")
                        .append("<marketingCarrier logo=\"").append(f.logo).append("\">").append(carrier).append("</marketingCarrier>")
                        .append("<operatingCarrier logo=\"").append(f.logo).append("\">").append(carrier).append("</operatingCarrier>")
                        .append("</segment>");
            }
            x.append("</flights>");
        }
        return x.append("</bookingInfo></RetrieveBookingResponse>").toString();
    }

    /** A subscription needs a leg of that flight departing from dep on that date. */
    private String addSubscription(Map<String, String> fields) {
        LocalDate date = LocalDate.parse(fields.get("date"), QUERY_DATE);
        boolean exists = false;
        for (List<LegOnDate> flight : byFlightNumber(fields.get("flightNumber"), date))
            for (LegOnDate l : flight)
                exists |= l.leg.from.equals(fields.get("dep")) && l.departure().toLocalDate().equals(date);
        if (!exists)
            throw new IllegalArgumentException("No flight " + fields.get("flightNumber") + " from " + fields.get("dep") + " on " + date);
        String id = String.format("S%04d", nextSubscription.getAndIncrement());
        subscriptions.put(id, fields);
        return "<AddEditFlightSubscriptionResponse><SubscriptionId>" + id + "</SubscriptionId></AddEditFlightSubscriptionResponse>";
    }

    // ---- XML

    private static String airportsXml(String root, String item, int count) {
        StringBuilder x = new StringBuilder("<").append(root).append(">");
        for (int i = 0; i < count; i++)
            x.append("<").append(item).append("><name>").append(AIRPORTS[i][1]).append("</name><code>")
                    .append(AIRPORTS[i][0]).append("</code></").append(item).append(">");
        return x.append("<version>1</version></").append(root).append(">").toString();
    }

    private static String flightsXml(List<List<LegOnDate>> flights) {
        StringBuilder x = new StringBuilder("<GetFlightsResponse>");
        for (List<LegOnDate> flight : flights) {
            int duration = 0, distance = 0;
            x.append("<Flights>");
            for (LegOnDate l : flight) {
                duration += l.leg.duration;
                distance += l.leg.distance;
                segmentXml(x, l);
            }
            x.append("<TotalDuration>").append(duration).append("</TotalDuration><TotalDistance>").append(distance)
                    .append("</TotalDistance></Flights>");
        }
        return x.append("</GetFlightsResponse>").toString();
    }

    private static void segmentXml(StringBuilder x, LegOnDate l) {
        Flight f = l.flight;
        Status s = status(f.number, l.start);
        x.append("<Segments Logo=\"").append(f.logo).append("\"><CarrierCode>").append(CARRIER).append("</CarrierCode>")
                .append("<FlightNumber>").append(f.number).append("</FlightNumber>")
                .append("<OperatingCarrier>").append(CARRIER).append("</OperatingCarrier>")
                .append("<OperatingFlightNumber>").append(f.number).append("</OperatingFlightNumber>")
                .append("<OperatingCarrierName>").append(f.operator).append("</OperatingCarrierName>")
                .append("<OverallStatus>").append(s.overall).append("</OverallStatus>")
                .append("<DetailedStatus>").append(s.detailed).append("</DetailedStatus>")
                .append("<Aircraft><Name>").append(f.aircraftName).append("</Name><Code>").append(f.aircraftCode)
                .append("</Code><OperatingAirline>").append(f.operator).append("</OperatingAirline></Aircraft>")
                .append("<Duration>").append(l.leg.duration).append("</Duration>")
                .append("<Distance>").append(l.leg.distance).append("</Distance>");
        stationXml(x, "DepartureStationInfo", l.leg.from, l.departure(), s, gate(f, l));
        stationXml(x, "ArrivalStationInfo", l.leg.to, l.arrival(), s, null);
        for (int c = 0; c < CABINS.length; c++) {
            x.append("<").append(CABIN_ELEMENTS[c]).append(">");
            if (f.seats[c] > 0)
                x.append("<CabinName>").append(CABINS[c]).append("</CabinName><MealService>").append(meal(l))
                        .append("</MealService>");
            x.append("<TotalSeats>").append(f.seats[c]).append("</TotalSeats></").append(CABIN_ELEMENTS[c]).append(">");
        }
        x.append("</Segments>");
    }

    private static void stationXml(StringBuilder x, String name, String airport, LocalDateTime time, Status s, String gate) {
        x.append("<").append(name).append("><ScheduledTime>").append(WIRE_TIME.format(time)).append("</ScheduledTime>");
        if (s.delayMinutes > 0)
            x.append("<EstimatedTime>").append(WIRE_TIME.format(time.plusMinutes(s.delayMinutes))).append("</EstimatedTime>");
        if (gate != null)
            x.append("<Gate>").append(gate).append("</Gate>");
        x.append("<Terminal>1</Terminal><Status>").append(s.overall).append("</Status><Airport>").append(airport)
                .append("</Airport></").append(name).append(">");
    }

    /** The meal served on a leg: breakfast before ten, then lunch or dinner on longer legs, else a snack. */
    private static String meal(LegOnDate l) {
        if (l.leg.duration < 120)
            return l.leg.departureMinutes < 10 * 60 ? "B" : "S";
        return l.leg.departureMinutes < 10 * 60 ? "B" : l.leg.departureMinutes < 16 * 60 ? "L" : "D";
    }

    private static String gate(Flight f, LegOnDate l) {
        return "" + (char) ('A' + Math.floorMod(l.leg.from.hashCode(), 4)) + (1 + Math.floorMod((f.number + l.start).hashCode(), 40));
    }

    private static Flight flight(String number) {
        for (Flight f : SCHEDULE)
            if (f.number.equals(number))
                return f;
        throw new IllegalArgumentException("No flight " + number);
    }

    /** An element's text by its local name, entities undone; null when absent. */
    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : null;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return fields;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    // ---- data

    static class Leg {
        final String from, to;
        final int departureMinutes, arrivalMinutes, departureDay, duration, distance;

        /** Times as "HH:mm", an arrival on a later day as "HH:mm+1". */
        Leg(String from, String to, String departs, String arrives, int duration, int distance) {
            this.from = from;
            this.to = to;
            this.departureMinutes = minutes(departs);
            this.arrivalMinutes = minutes(arrives);
            this.departureDay = departureMinutes / (24 * 60);
            this.duration = duration;
            this.distance = distance;
        }

        private static int minutes(String time) {
            int days = time.contains("+") ? Integer.parseInt(time.substring(time.indexOf('+') + 1)) : 0;
            return days * 24 * 60 + Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
        }
    }

    static class Flight {
        final String number, logo, operator, aircraftCode, aircraftName;
        final int[] seats;
        final Leg[] legs;

        Flight(String number, String logo, String operator, String aircraftCode, String aircraftName, int[] seats, Leg... legs) {
            this.number = number;
            this.logo = logo;
            this.operator = operator;
            this.aircraftCode = aircraftCode;
            this.aircraftName = aircraftName;
            this.seats = seats;
            this.legs = legs;
        }
    }

    /** A leg of a flight that starts on a date. */
    static class LegOnDate {
        final Flight flight;
        final Leg leg;
        final LocalDate start;

        LegOnDate(Flight flight, Leg leg, LocalDate start) {
            this.flight = flight;
            this.leg = leg;
            this.start = start;
        }

        LocalDateTime departure() {
            return start.atStartOfDay().plusMinutes(leg.departureMinutes);
        }

        LocalDateTime arrival() {
            return start.atStartOfDay().plusMinutes(leg.arrivalMinutes);
        }
    }

    public static class Status {
        public final String overall, detailed;
        public final int delayMinutes;

        Status(String overall, String detailed, int delayMinutes) {
            this.overall = overall;
            this.detailed = detailed;
            this.delayMinutes = delayMinutes;
        }
    }

    static class Hop {
        final String number;
        final int leg;

        Hop(String number, int leg) {
            this.number = number;
            this.leg = leg;
        }
    }

    static class Bound {
        final LocalDate date;
        final Hop[] hops;

        Bound(LocalDate date, Hop... hops) {
            this.date = date;
            this.hops = hops;
        }
    }

    static class Booking {
        final String pnr, surname;
        final boolean cancelled;
        final String[] givenNames;
        final Bound[] bounds;

        Booking(String pnr, String surname, boolean cancelled, String[] givenNames, Bound... bounds) {
            this.pnr = pnr;
            this.surname = surname;
            this.cancelled = cancelled;
            this.givenNames = givenNames;
            this.bounds = bounds;
        }
    }
}
