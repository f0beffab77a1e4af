/*
 * Loads the airport dictionary from the carrier server, then checks the merged, city-sorted list.
 * It also checks lookups in both directions, where an unknown name or code comes back unchanged.
 */
package com.QuareZa.Dictionaries;

import static org.junit.Assert.assertEquals;

import carrier.CarrierServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirportsTest {

    @Test
    public void filledFromTheServicesAndLookedUpBothWays() throws Exception {
        CarrierServer server = CarrierServer.start(0);
        // The property points the services at this server only while initialize runs. finally
        // stops the server and clears the property even if loading throws, so later tests start
        // without them.
        System.setProperty("carrier.services.url", server.url());
        try {
            Airports.initialize(RuntimeEnvironment.getApplication());
        } finally {
            server.stop();
            System.clearProperty("carrier.services.url");
        }

        // Origins and destinations together, sorted by city.
        assertEquals(9, Airports.AirportsSorted.size());
        // Index 0 is the first city alphabetically and index 8 the last of the nine.
        assertEquals("Calgary", Airports.AirportsSorted.get(0).get("city"));
        assertEquals("YYC", Airports.AirportsSorted.get(0).get("code"));
        assertEquals("Vancouver", Airports.AirportsSorted.get(8).get("city"));

        assertEquals("CDG", Airports.airportNameToCode("Paris"));
        assertEquals("Paris", Airports.airportCodeToName("CDG"));
        assertEquals("Atlantis", Airports.airportNameToCode("Atlantis"));
        assertEquals("XXX", Airports.airportCodeToName("XXX"));
    }
}
