/*
 * Calls the carrier's REST services. Each public method builds a URL, and for some a body, then
 * sends it through putRequest. It either returns the raw XML text or maps it onto model classes
 * with a Simple XML Persister, whose Date fields go through DateFormatTransformer. A request with
 * a body goes out as POST and one without as GET. A booking lookup by record locator and last name
 * is reshaped into the same flight list a flight search returns, running one flight-number search
 * per booked segment.
 */
package com.QuareZa.ServiceClient;

import com.QuareZa.ServiceClient.Model.AddEditFlightSubscriptionResponse;
import com.QuareZa.ServiceClient.Model.Aircraft;
import com.QuareZa.ServiceClient.Model.CabinClass;
import com.QuareZa.ServiceClient.Model.Flights;
import com.QuareZa.ServiceClient.Model.FlightsBookingInfo;
import com.QuareZa.ServiceClient.Model.GetFlightsResponse;
import com.QuareZa.ServiceClient.Model.RetrieveBookingResponse;
import com.QuareZa.ServiceClient.Model.SegmentBookingInfo;
import com.QuareZa.ServiceClient.Model.Segments;
import com.QuareZa.ServiceClient.Model.StationInfo;
import com.QuareZa.Settings.Model.NotificationInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class WebServiceClient {
    public WebServiceClient() {
    }

    /**
     * Scheme and host of every call, from the system property carrier.services.url, so that runs and
     * tests can point the client at another server.
     */
    private static String baseUrl() {
        return System.getProperty("carrier.services.url", "https://services.carrier.example");
    }

    /**
     * The date is sent as month-day-year, in UTC when useUTC is set and otherwise in the JVM
     * default zone. An instant just after midnight UTC gives that UTC day with useUTC, but can
     * give the previous day in a zone west of UTC.
     */
    public GetFlightsResponse getFlightsByCityPair(String departure, String arrival, Date date, boolean useUTC) throws Exception {
        DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        if (useUTC)
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The query is built by plain concatenation of the arguments.
        final String url = baseUrl() + "/portal/rest/getFlightsByCityPair?app_key=YOUR_APP_KEY&dep=" + departure +
                "&arr=" + arrival + "&date=" + formatter.format(date.getTime());
        // A null body makes putRequest send a GET; the XML reply is mapped onto
        // GetFlightsResponse.
        final String res = putRequest(url,null,"text/xml; charset=UTF-8");
        return deserialize(GetFlightsResponse.class,res);
    }

    /**
     * Same date rule as getFlightsByCityPair.
     */
    public GetFlightsResponse getFlightsByFlightNumber(String carrierCode, String flightNumber, Date date, boolean useUTC) throws Exception {
        DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");

        if (useUTC)
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        final String url = baseUrl() + "/portal/rest/getFlightsByFlightNumber?app_key=YOUR_APP_KEY&carrierCode=" + carrierCode +
                "&flightNumber=" + flightNumber +
                "&date=" + formatter.format(date.getTime());
        final String res = putRequest(url, null, "text/xml; charset=UTF-8");
        return deserialize(GetFlightsResponse.class, res);
    }

    /**
     * Posts an XML retrieve-booking request. The header timestamp is the current time in UTC as
     * month-day-year plus time. pnr and lastName are XML-escaped so characters such as & or <
     * cannot break the document.
     */
    public RetrieveBookingResponse getBookingReference(String pnr, String lastName) throws Exception {

        DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        final String message =
                 "<RetrieveBookingRequest xmlns=\"http://ibm.com/ac/csp/booking/schema\">\n" +
                 "   <Header>\n" +
                 "       <creatorReference>Android</creatorReference>\n" +
                 "       <timestamp>"+ formatter.format(new Date()) +"</timestamp>\n" +
                 "       <apiKey>YOUR_APP_KEY</apiKey>\n" +
                 "       <locale>en</locale>\n" +
                 "   </Header>\n" +
                 "   <pnrAndLastNames>\n" +
                 "       <pnr>"+ escapeXml(pnr) +  "</pnr>\n" +
                 "       <lastName>" + escapeXml(lastName) + "</lastName>\n" +
                 "   </pnrAndLastNames>\n" +
                 "</RetrieveBookingRequest>\n";
        final String url = baseUrl() + "/booking/rest/retrieveBooking";
        final String res = putRequest(url, message, "text/xml; charset=UTF-8");
        return deserialize(RetrieveBookingResponse.class, res);
    }

    /**
     * A return code of 0 means success and yields a flight list; any other code is thrown as a
     * BookingException holding that code.
     */
    public GetFlightsResponse getFlightsByBookingReference(String pnr, String lastName) throws Exception, BookingException {
        RetrieveBookingResponse resp = getBookingReference(pnr, lastName);
        if (resp.bookingInfo.bookingReturnCode == 0)
        {
            return convertBookingResponseToFlightsResponse(resp);
        }else{
            throw new BookingException(resp.bookingInfo.bookingReturnCode);
        }
    }

    /**
     * Returns the raw XML text without mapping it to a model class; the same holds for the two
     * airport methods below.
     */
    public String getOriginAirports(String locale) throws Exception {

        final String url = baseUrl() + "/vacations/rest/getOriginAirports?apiKey=YOUR_APP_KEY&locale=" + locale;
        return putRequest(url, null, "text/xml; charset=UTF-8");
    }

    public String getDestinationAirports(String locale) throws Exception {

        final String url = baseUrl() + "/vacations/rest/getDestinationAirports?apiKey=YOUR_APP_KEY&locale=" + locale;
        return putRequest(url, null, "text/xml; charset=UTF-8");
    }

    public String getAllAirports(String locale) throws Exception {

        // Sends a fixed city-list version of 0.0 and asks for short and country names.
        final String url = baseUrl() + "/portal/rest/getResources?" +
                "app_key=YOUR_APP_KEY&locale=" + locale + "&currentCityListVersion=0.0" +
                "&cityListEnableShortName=true&cityListEnableCountryName=true";
        return putRequest(url, null, "text/xml; charset=UTF-8");
    }

    public String getFlightSubscriptions(String phone, String email) throws Exception {

        // Phone and email are URL-encoded, so characters such as + or @ reach the server intact.
        final String url = baseUrl() + "/portal/rest/getFlightSubscriptions?" +
                "app_key=YOUR_APP_KEY&phoneNumber="
                + urlEncode(phone) + "&emailAddress=" + urlEncode(email);
        return putRequest(url, null, "text/xml; charset=UTF-8");
    }

    /**
     * Posts a form-encoded subscription and maps the reply onto AddEditFlightSubscriptionResponse.
     */
    public AddEditFlightSubscriptionResponse addEditFlightSubscriptions(NotificationInfo ni, String locale) throws Exception {

        // Only the UTC calendar day of the scheduled time is sent.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        final String url = baseUrl() + "/portal/rest/addEditFlightSubscription";
        // Booleans go out as True or False. A null contact field becomes an empty value and any
        // other is URL-encoded. Both phone regions are fixed.
        final String message = "app_key=YOUR_APP_KEY&carrierCode=AC&flightNumber=" + ni.flightNumber +
                "&date=" + formatter.format(ni.scheduledTime) + "&dep=" + ni.airport +
                "&notifyDeparture=" + (ni.notifyDeparture ? "True" : "False")  +
                "&notifyArrival=" + (ni.notifyArrival ? "True" : "False")  +
                "&primaryEmailAddress=" + (ni.primaryEmail != null ? urlEncode(ni.primaryEmail) : "") +
                "&additionalEmailAddress=" + (ni.additionalEmail != null ? urlEncode(ni.additionalEmail) : "") +
                "&primaryMobilePhoneNumber=" + (ni.primaryPhone != null? urlEncode(ni.primaryPhone) : "") +
                "&primaryMobilePhoneRegion=CANADA" +
                "&additionalMobilePhoneNumber=" + (ni.additionalPhone != null? urlEncode(ni.additionalPhone) : "") +
                "&additionalMobilePhoneRegion=CANADA" +
                "&locale=" + locale;

        final String res = putRequest(url, message,"application/x-www-form-urlencoded; charset=UTF-8");
        return deserialize(AddEditFlightSubscriptionResponse.class, res);
    }

    /**
     * Posts a form with the subscription id and returns the server's raw reply.
     */
    public String removeFlightSubscription(String subscriptionId) throws Exception {

        final String url = baseUrl() + "/portal/rest/removeFlightSubscription";
        final String message =
                "app_key=YOUR_APP_KEY&subscriptionId=" + subscriptionId;

        return putRequest(url, message,"application/x-www-form-urlencoded; charset=UTF-8");
    }

    /**
     * null gives null. Otherwise the object is written as XML into a byte buffer, then decoded
     * with the platform default charset.
     */
    public String serialize(Object o) throws Exception{
        String s;
        if(o == null)
            s = null;
        else {
            Serializer serializer = createSerializer();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            serializer.write(o, baos);
            s = baos.toString();
        }
        return s;
    }

    /**
     * A null string gives null instead of a parse error; otherwise the XML is read into a new
     * instance of c.
     */
    public <T> T deserialize(Class<? extends T> c, String s) throws Exception {
        return s == null ? null : createSerializer().read(c, s);
    }

    /**
     * Builds a new Persister for each call, with Date bound to DateFormatTransformer, so every
     * Date field in the model classes uses its four patterns.
     */
    private Serializer createSerializer() {
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Date.class, new DateFormatTransformer());
        return new Persister(matcher);
    }

    // URL-encodes a query or form value; null stays null
    private static String urlEncode(String value) throws UnsupportedEncodingException {
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }

    // Escapes text for use inside an XML element; null stays null
    private static String escapeXml(String value) {
        if (value == null)
            return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Sends a POST when requestData is non-null and a GET otherwise, with the given Content-type.
     * A 200 returns the body as one string, a 500 throws with the body as its message, and any
     * other status throws with only the code.
     */
    private String putRequest(String url, String requestData, String contentType) throws Exception {

        HttpRequestBase request = null;
        if(requestData != null)
        {
            HttpPost post = new HttpPost(url);
            StringEntity se;
            try {
                // The body is encoded as UTF-8 to match the charset named in each content type; an
                // encoding failure is printed and rethrown.
                se = new StringEntity(requestData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw e;
            }
            post.setEntity(se);
            request = post;
        } else
            request = new HttpGet(url);

        request.setHeader("Accept", "application/xml; charset=utf-8");
        request.setHeader("Content-type", contentType);

        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            // The client from HttpClientFactory is not shut down here; only the response streams
            // are closed in the finally block.
            HttpClient httpClient = HttpClientFactory.getThreadSafeClient();

            HttpResponse response = httpClient.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();

            // A 500 is let through so its body can become the exception message below; any other
            // non-200 status fails here with only the code, once its body is read out so that the
            // connection goes back to the pool.
            if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_INTERNAL_SERVER_ERROR)
            {
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
                throw new HttpException("Http response: " + statusCode);
            }

            inputStream = response.getEntity().getContent();

            // No charset is given, so the body is decoded with the platform default.
            InputStreamReader inputStreamReader =
                    new InputStreamReader(inputStream);

            bufferedReader = new BufferedReader(inputStreamReader);

            String bufferedStrChunk = null;

            StringBuilder stringBuilder = new StringBuilder();

            // readLine drops line terminators, so a multi-line body comes back joined into one
            // line with no separators.
            while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                stringBuilder.append(bufferedStrChunk);
            }

            // a 500 response carries the error text in its body
            if(statusCode != HttpStatus.SC_OK)
            {
                throw new HttpException(stringBuilder.toString());
            }

            return stringBuilder.toString();
        } finally {
            // Closes the reader, then the stream; a close failure is printed and swallowed so it
            // cannot replace the returned value or an exception already thrown.
            if(bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one Flights entry per booked flight, in booking order.
     */
    private GetFlightsResponse convertBookingResponseToFlightsResponse(RetrieveBookingResponse resp) throws Exception {
        GetFlightsResponse result = new GetFlightsResponse();
        result.flights = new ArrayList<Flights>();
        for(FlightsBookingInfo fl : resp.bookingInfo.flights)
        {
            // Every segment gets the first passenger's surname; with no passengers it gets an
            // empty string.
            String surname = resp.bookingInfo.passengers.isEmpty() ? "" : resp.bookingInfo.passengers.get(0).surname;
            Flights f = convertFlightBookingInfoToFlight(fl, resp.bookingInfo.pnr,surname);
            result.flights.add(f);
        }
        return result;
    }

    /**
     * For each booked segment, runs a flight-number search for the scheduled departure date in UTC
     * and copies every returned segment whose arrival or departure airport matches the booking's.
     * Example: a booked leg A to B against a search returning A to B and B to C adds both, since
     * each shares an airport. Only when nothing matches, or the search throws, is a segment built
     * from the booking data.
     */
    private Flights convertFlightBookingInfoToFlight(FlightsBookingInfo fbi, String pnr, String surname)
    {
        Flights f = new Flights();
        f.segments = new ArrayList<Segments>();
        for (SegmentBookingInfo bi : fbi.segments)
        {

            // prefer live flight data; fall back to the booking data below
            try{
                boolean found = false;
                // Any failure here, whether network, HTTP status, parse or a null field, is caught
                // below and leads to the fallback segment.
                GetFlightsResponse gfs = getFlightsByFlightNumber(bi.marketingCarrierCode, Integer.toString(bi.flightNumber), bi.departScheduledDate, true);
                for(Flights flight : gfs.flights){
                    for(Segments segment : flight.segments){
                        if(bi.arrivalCode.equals(segment.arrivalStationInfo.airport) ||
                                bi.departCode.equals(segment.departureStationInfo.airport))
                        {
                            found = true;
                            f.segments.add(segment);
                        }
                    }
                }

                if(found)
                    continue;

            }catch (Exception ignored){}

            Segments s = new Segments();
            // The operating carrier is used when its short name is non-empty, otherwise the
            // marketing carrier. Name, logo and code all come from the same side, so they stay
            // consistent.
            if(bi.operatingCarrierShortName != null && bi.operatingCarrierShortName.length() > 0)
            {
                s.operatingCarrierName = bi.operatingCarrierShortName;
                s.operatingCarrier = bi.operatingCarrierShortName;
                s.logo = bi.operatingCarrierLogo;
                s.carrierCode = bi.operatingCarrierCode;
            }else{
                s.operatingCarrierName = bi.marketingCarrierShortName;
                s.operatingCarrier = bi.marketingCarrierShortName;
                s.logo = bi.marketingCarrierLogo;
                s.carrierCode = bi.marketingCarrierCode;
            }

            // The numeric flight number becomes text, e.g. 123 gives "123", to match the string
            // form in search results.
            s.flightNumber = Integer.toString(bi.flightNumber);

            StationInfo arrivalStation = new StationInfo();
            arrivalStation.scheduledTime = bi.arrivalScheduledDate;
            arrivalStation.airport = bi.arrivalCode;
            s.arrivalStationInfo = arrivalStation;

            StationInfo departureStation = new StationInfo();
            departureStation.scheduledTime = bi.departScheduledDate;
            departureStation.airport = bi.departCode;
            s.departureStationInfo = departureStation;

            Aircraft aircraft = new Aircraft();
            aircraft.code =  bi.aircraftType;
            aircraft.name = bi.aircraftName;
            // The aircraft's airline follows the carrier chosen above.
            aircraft.operatingAirline = s.operatingCarrierName;
            s.aircraft = aircraft;

            // Cabin classes are set to empty objects rather than left null.
            s.businessClass = new CabinClass();
            s.economyClass = new CabinClass();
            s.economyPremiumClass = new CabinClass();
            s.firstClass = new CabinClass();

            // Only fallback segments carry the booking's PNR and surname; segments copied from the
            // live search do not.
            s.androidPrivateBookingPNR = pnr;
            s.androidPrivateBookingSurname = surname;

            f.segments.add(s);
        }

        return f;
    }
}
