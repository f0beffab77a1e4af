/*
 * Runs each WebServiceClient call against a CarrierServer started on a free loopback port, and
 * points the client at it through the carrier.services.url system property. The expected values
 * are traced from that server's fixed schedule, its bookings (dated from the day it starts) and
 * its hash-based flight status, so each test checks what the client parses against data the server
 * computed. The property is set once before all tests and cleared after them.
 * errorRepliesLeaveLaterCallsWorking changes the property and then restores it, and the tests that
 * run after it depend on that restore.
 */
package com.QuareZa.ServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.QuareZa.ServiceClient.Model.AddEditFlightSubscriptionResponse;
import com.QuareZa.ServiceClient.Model.GetFlightsResponse;
import com.QuareZa.ServiceClient.Model.Segments;
import com.QuareZa.Settings.Model.NotificationInfo;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;

import carrier.CarrierServer;

import org.apache.http.HttpException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each call the screens make, against the carrier stand-in that the setting points the client at.
 */
public class WebServiceClientTest {
    private static CarrierServer server;
    /**
     * JUnit builds a new instance for each test, so each test gets its own client.
     */
    private final WebServiceClient client = new WebServiceClient();
    /**
     * The schedule repeats every day, so any date has the flights; only their status changes with
     * the date, which is why flightNumberOnADate asks CarrierServer.status for it instead of
     * fixing one.
     */
    private final LocalDate day = LocalDate.now().plusDays(4);

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS choose a free port; url() then reports the port actually bound.
        server = CarrierServer.start(0);
        System.setProperty("carrier.services.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property afterwards keeps later test classes from calling a server that has
        // stopped.
        server.stop();
        System.clearProperty("carrier.services.url");
    }

    /** Local midnight of a day, as the date picker gives it. */
    private static Date pickerDate(LocalDate d) {
        // The instant depends on the JVM's zone: for example, in a zone five hours behind UTC,
        // midnight of the day is 05:00 UTC.
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** A local wall-clock time as the service sends it: labelled UTC. */
    private static Date wallTime(LocalDate d, int hour, int minute) {
        // The server writes local times with a literal +0000 offset, so 18:30 on the day becomes
        // 18:30Z whatever the JVM's zone is.
        return Date.from(d.atTime(hour, minute).toInstant(ZoneOffset.UTC));
    }

    @Test
    public void flightNumberOnADate() throws Exception {
        GetFlightsResponse r = client.getFlightsByFlightNumber("AC", "870", pickerDate(day), false);

        // Flight 870 has one leg, so byFlightNumber finds one start date and therefore returns one
        // flight.
        assertEquals(1, r.flights.size());
        Segments s = r.flights.get(0).segments.get(0);
        assertEquals("AC870", s.carrierCode + s.flightNumber);
        assertEquals("YUL", s.departureStationInfo.airport);
        assertEquals("CDG", s.arrivalStationInfo.airport);
        assertEquals(wallTime(day, 18, 30), s.departureStationInfo.scheduledTime);
        // The schedule gives the arrival as "07:40+1", which is 1900 minutes after the start day's
        // midnight, so 07:40 on the next day.
        assertEquals(wallTime(day.plusDays(1), 7, 40), s.arrivalStationInfo.scheduledTime);
        // The server's status comes from the hash of "870/<date>" taken mod 10: 0 is cancelled, 1
        // or 2 is delayed by 50 or 75 minutes, and any other value is on time. Calling the same
        // method keeps this test right on any date.
        CarrierServer.Status status = CarrierServer.status("870", day);
        assertEquals(status.overall, s.overallStatus);
        // An EstimatedTime is written only when there is a delay: a 50-minute delay gives 18:30
        // plus 3,000,000 ms, which is 19:20.
        if (status.delayMinutes > 0)
            assertEquals(wallTime(day, 18, 30).getTime() + status.delayMinutes * 60000L, s.departureStationInfo.estimatedTime.getTime());
        else
            assertNull(s.departureStationInfo.estimatedTime);
        // Flight 870's seats are {0, 36, 21, 240} (first, business, premium, economy). Its meal is
        // "D" because the 430-minute leg departs at 1110 minutes, which is 16:00 or later.
        assertEquals(36, s.businessClass.totalSeats);
        assertEquals("J", s.businessClass.cabinName);
        assertEquals("D", s.businessClass.mealService);
        // A cabin with 0 seats gets only TotalSeats, with no cabin name or meal.
        assertEquals(0, s.firstClass.totalSeats);
    }

    /**
     * The timeout turns a call that hangs after the error replies into a failure rather than a
     * stuck run.
     */
    @Test(timeout = 30000)
    public void errorRepliesLeaveLaterCallsWorking() throws Exception {
        // A few 404s, from services that have moved, then a call that finds them.
        System.setProperty("carrier.services.url", server.url() + "/moved");
        // No server path begins with /moved, so each call reaches the default branch and gets a
        // 404. The loop repeats the error three times before the working call.
        for (int i = 0; i < 3; i++) {
            try {
                client.getFlightsByFlightNumber("AC", "870", pickerDate(day), false);
                fail("a 404 read as flights");
            } catch (HttpException expected) {
                // The message carries only the status code, not the "Not found" body.
                assertEquals("Http response: 404", expected.getMessage());
            }
        }
        // The remaining tests also need the base URL, because the property is shared by all of
        // them.
        System.setProperty("carrier.services.url", server.url());
        assertEquals(1, client.getFlightsByFlightNumber("AC", "870", pickerDate(day), false).flights.size());
    }

    @Test
    public void multiLegFlightComesWhole() throws Exception {
        // Both legs of flight 1900 (YHZ to YUL at 06:00, YUL to YYC at 08:30) leave on the start
        // day, so a single flight comes back holding two segments.
        GetFlightsResponse r = client.getFlightsByFlightNumber("AC", "1900", wallTime(day, 8, 30), true);
        assertEquals(1, r.flights.size());
        assertEquals(2, r.flights.get(0).segments.size());
        assertEquals("YUL", r.flights.get(0).segments.get(1).departureStationInfo.airport);
    }

    @Test
    public void noFlightsFails() throws Exception {
        try {
            // Flight 999 is not in the schedule, so the server replies with an empty
            // GetFlightsResponse. Any exception the client throws for it passes the test.
            client.getFlightsByFlightNumber("AC", "999", pickerDate(day), false);
            fail("no flights parsed");
        } catch (Exception expected) {
        }
    }

    @Test
    public void cityPairGivesDirectFlightsThenConnections() throws Exception {
        // The direct result is flight 301 at 08:00. The connection is flight 401 (07:00 to 08:15
        // at YYZ) with flight 115 at 10:00, a 105-minute wait that lies within the server's 45 to
        // 720 minutes. The next day's copy of 115 waits 1545 minutes and is dropped.
        GetFlightsResponse r = client.getFlightsByCityPair("YUL", "YVR", pickerDate(day), false);

        // The server lists direct flights first and then appends the connections.
        assertEquals(2, r.flights.size());
        assertEquals(1, r.flights.get(0).segments.size());
        assertEquals("301", r.flights.get(0).segments.get(0).flightNumber);
        Segments first = r.flights.get(1).segments.get(0);
        Segments second = r.flights.get(1).segments.get(1);
        assertEquals("401", first.flightNumber);
        assertEquals("YYZ", first.arrivalStationInfo.airport);
        assertEquals("115", second.flightNumber);
        assertTrue(second.departureStationInfo.scheduledTime.after(first.arrivalStationInfo.scheduledTime));
    }

    @Test
    public void bookingFoundGivesItsLiveFlights() throws Throwable {
        // The server compares surnames ignoring case, so "smith" matches SMITH. The two bounds of
        // ABC123 are flight 301 ten days after the server starts and flight 870 seventeen days
        // after.
        GetFlightsResponse r = client.getFlightsByBookingReference("ABC123", "smith");

        assertEquals(2, r.flights.size());
        Segments out = r.flights.get(0).segments.get(0);
        assertEquals("301", out.flightNumber);
        assertEquals(wallTime(LocalDate.now().plusDays(10), 8, 0), out.departureStationInfo.scheduledTime);
        // A live segment: it has the cabins and no booking fall-back fields.
        assertEquals(132, out.economyClass.totalSeats);
        assertNull(out.androidPrivateBookingPNR);
        assertEquals("870", r.flights.get(1).segments.get(0).flightNumber);
    }

    @Test
    public void bookingErrorsCarryTheirCodes() throws Exception {
        // CNX001 is marked cancelled, which gives 2303. No booking has ZZZ999, so its code stays
        // at the default 2301. ABC123 with the wrong surname gives 2302.
        assertEquals(2303, bookingError("CNX001", "BROWN"));
        assertEquals(2301, bookingError("ZZZ999", "SMITH"));
        assertEquals(2302, bookingError("ABC123", "JONES"));
    }

    /**
     * Returns the code of the BookingException. A call that succeeds fails the test through the
     * AssertionError, and any other exception propagates and fails it too.
     */
    private int bookingError(String pnr, String surname) throws Exception {
        try {
            client.getFlightsByBookingReference(pnr, surname);
        } catch (BookingException e) {
            return e._errorCode;
        }
        throw new AssertionError("booking " + pnr + " was found");
    }

    @Test
    public void subscriptionIsAddedThenRemoved() throws Exception {
        NotificationInfo ni = new NotificationInfo();
        ni.flightNumber = "870";
        ni.airport = "YUL";
        // The server accepts the subscription only when flight 870 has a leg leaving the given
        // airport on this date, which here is YUL at 18:30.
        ni.scheduledTime = wallTime(day, 18, 30);
        ni.notifyDeparture = true;
        // On the server, URLDecoder turns a '+' that was not encoded into a space, so the check
        // below passes only if the client encodes the '+'.
        ni.primaryEmail = "a+b@mail.example";

        AddEditFlightSubscriptionResponse added = client.addEditFlightSubscriptions(ni, "en");
        // subscriptions() returns the server's live map, keyed by ids such as S0001, with the form
        // fields stored as they were received.
        assertEquals("a+b@mail.example", server.subscriptions().get(added.subscriptionId).get("primaryEmailAddress"));
        assertEquals("True", server.subscriptions().get(added.subscriptionId).get("notifyDeparture"));

        client.removeFlightSubscription(added.subscriptionId);
        assertFalse(server.subscriptions().containsKey(added.subscriptionId));

        // A flight that does not leave from there that day can't be subscribed to.
        ni.airport = "YYZ";
        try {
            // Flight 870 leaves only from YUL, so the server throws an IllegalArgumentException
            // and replies 500 with its message. Any exception from the client passes the test.
            client.addEditFlightSubscriptions(ni, "en");
            fail("subscribed to a flight that does not exist");
        } catch (Exception expected) {
        }
    }
}
