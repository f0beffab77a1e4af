/*
 * Sends one request to a media manager URL and returns the response body, retrying through
 * RetryConnection when an attempt throws. Each attempt opens an HTTPS connection on a device, or a
 * plain HTTP connection when InFlight.IS_EMULATOR_VERSION is set. It writes msg as a form-encoded
 * body when msg is not empty, and reads the body only for HTTP 200. A malformed URL or a status
 * other than 200 returns null at once without a retry; an exception is logged and counted, and
 * once no attempts remain the loop ends and null is returned.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class which handles Media Manager HTTPS Requests.
 */
class HTTPConnection {
  private static final String TAG = HTTPConnection.class.getSimpleName();

  /**
   * Sends a request to the Media Manager, retrying on errors.
   * @param url Url needed for connection
   * @param msg Http Message
   * @return the response body, or null on failure
   */
  protected static String sendMediaManagerRequest(String url, String msg) {
    String response = null;

    // The default is three attempts with a 2000 ms pause. The first two exceptions each sleep
    // before the next try; the third makes errorOccurred throw, which is only logged, and then
    // shouldRetry is false and the method returns null.
    RetryConnection retry = new RetryConnection();

    while(retry.shouldRetry()) {
      if (!InFlight.IS_EMULATOR_VERSION) {
        Log.d(TAG, "Non-Emulator Version");
        HttpsURLConnection httpConn = null;

        URL requestUrl;
        try {
          requestUrl = new URL(url);
        } catch (MalformedURLException e) {
          Log.exception(e);
          return null;
        }

        Log.v(TAG, "sendMediaManagerRequest");
        try {
          // The cast needs an https URL; any other scheme makes it throw ClassCastException, which
          // counts as an attempt failure like any other exception.
          httpConn = (HttpsURLConnection)requestUrl.openConnection();
          if(null == httpConn) {
            return null;
          }
          // A read may wait up to 30 s and a connect up to 5 s before the exception that triggers
          // a retry.
          httpConn.setReadTimeout(30000);
          httpConn.setUseCaches(false);
          httpConn.setConnectTimeout(5000);
          
          // msg must be non-null. A non-empty msg is sent as a form-encoded body, which makes the
          // request a POST; an empty msg sends no body.
          if(!msg.contentEquals("")) {
            httpConn.setDoOutput(true);

            // The length is counted in UTF-8 bytes, not characters: a=é is 3 characters but 4
            // bytes, and a length that does not match the bytes written makes the write fail.
            final long fixLength = (msg.getBytes("UTF-8")).length;
            httpConn.setFixedLengthStreamingMode((int) fixLength);

            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStreamWriter httpConnReqWriter = new OutputStreamWriter(
                httpConn.getOutputStream(),
                "UTF-8");
            httpConnReqWriter.write(msg);
            httpConnReqWriter.flush();
            httpConnReqWriter.close();
          }
          Log.d(TAG, "Request URL ... "+url+msg);

          // Writing the body already opens the connection, in which case connect does nothing;
          // when there is no body, the connection opens here.
          httpConn.connect();

          final int httpStatus = httpConn.getResponseCode();
          if(HttpURLConnection.HTTP_OK == httpStatus) {
            Log.d(TAG, "Response Code ... "+httpStatus);
            // Get the response from the media manager URL
            BufferedReader bufferRead = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"UTF-8"));

            StringBuffer httpResponse = new StringBuffer();
            String inputLine;
            // readLine drops line terminators and none are added back, so a body of a, newline, b
            // comes back as ab.
            while ((inputLine = bufferRead.readLine()) != null)
            {
              httpResponse.append(inputLine);
            }
            bufferRead.close();

            if(httpConn != null) {
              httpConn.disconnect();
              httpConn = null;
            }
            Log.d(TAG, "URL Content... "+httpResponse.toString());
            response = httpResponse.toString();
            // Leaving the loop with response set is the only way, in either branch, to return a
            // non-null value.
            break;
          } else {
            Log.v(TAG, "ResponseCode " + httpStatus);
          }

          if(httpConn != null) {
            httpConn.disconnect();
            httpConn = null;
          }
          // A status other than 200 is final: the method returns null without using up a retry.
          return null;
        } catch(Exception e) {
          Log.exception(e);
          if(httpConn != null) {
            httpConn.disconnect();
            httpConn = null;
          }
          try {
            Log.v(TAG, "Retrying ");

            // Sleeps before the next attempt, or throws once no attempts remain; the throw is only
            // logged, and shouldRetry then ends the loop.
            retry.errorOccurred();
          } catch (Exception ex) {
            Log.exception(ex);
          }
        }
      }
      else {
        // This emulator branch follows the device branch but uses a plain HttpURLConnection, sets
        // no connect timeout, and lets getResponseCode open the connection.
        HttpURLConnection httpConn = null;
        Log.v(TAG, "Emulator Version");

        URL requestUrl;
        try {
          requestUrl = new URL(url);
        } catch (MalformedURLException e) {
          Log.exception(e);
          return null;
        }

        Log.v(TAG, "sendMediaManagerRequest");
        try {
          httpConn = (HttpURLConnection)requestUrl.openConnection();
          if(null == httpConn) {
            return null;
          }
          httpConn.setReadTimeout(30000);
          httpConn.setUseCaches(false);
          
          if(!msg.contentEquals("")) {
            httpConn.setDoOutput(true);

            final long fixLength = (msg.getBytes("UTF-8")).length;
            httpConn.setFixedLengthStreamingMode((int) fixLength);

            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStreamWriter httpConnReqWriter = new OutputStreamWriter(
                httpConn.getOutputStream(),
                "UTF-8");
            httpConnReqWriter.write(msg);
            httpConnReqWriter.flush();
            httpConnReqWriter.close();
          }
          Log.d(TAG, "Request URL ... "+url+msg);
          final int httpStatus = httpConn.getResponseCode();
          if(HttpURLConnection.HTTP_OK == httpStatus) {
            Log.d(TAG, "Response Code ... "+httpStatus);
            // Get the response from the media manager URL
            BufferedReader bufferRead = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"UTF-8"));

            StringBuffer httpResponse = new StringBuffer();
            String inputLine;
            while ((inputLine = bufferRead.readLine()) != null)
            {
              httpResponse.append(inputLine);
            }
            bufferRead.close();

            if(httpConn != null) {
              httpConn.disconnect();
              httpConn = null;
            }
            Log.d(TAG, "URL Content... "+httpResponse.toString());
            response = httpResponse.toString();
            break;
          } else {
            Log.d(TAG, "ResponseCode " + httpStatus);
          }
          if(httpConn != null) {
            httpConn.disconnect();
          }
          return null;
        } catch(Exception e) {
          Log.exception(e);
          if(httpConn != null) {
            httpConn.disconnect();
            httpConn = null;
          }
          try {
            Log.v(TAG, "Retrying ");

            retry.errorOccurred();
              } catch (Exception ex) {
                Log.exception(ex);
          }
        }
      }
    }

    return response;
  }


  /**
   * Counts attempts down: shouldRetry is checked before each attempt, and errorOccurred must be
   * called once for each failure.
   */
  private static class RetryConnection {
    /** Default number of retries */
    public static final int DEFAULT_RETRIES = 3;
    /** Default Wait time between retries */
    public static final long DEFAULT_WAIT_TIME_IN_MILLI = 2000L;

    /** number of tries we'll do */
    private int numberOfRetries = DEFAULT_RETRIES;
    /** number of tries left */
    private int numberOfTriesLeft = DEFAULT_RETRIES;
    /** wait time between retries */
    private long timeToWait = DEFAULT_WAIT_TIME_IN_MILLI;

    public RetryConnection(int numberOfRetries, long timeToWait) {
      this.numberOfRetries = numberOfRetries;
      // A count of zero or less makes shouldRetry false from the start, so the caller's loop body
      // never runs.
      numberOfTriesLeft=numberOfRetries;
      this.timeToWait=timeToWait;
    }

    public RetryConnection() {
      this(DEFAULT_RETRIES, DEFAULT_WAIT_TIME_IN_MILLI);
    }

    public boolean shouldRetry() {
      return numberOfTriesLeft > 0;
    }

    public void errorOccurred() throws Exception {
      // The count drops before it is checked, so with 3 tries the first two failures wait and the
      // third throws instead of sleeping.
      numberOfTriesLeft--;
      if (!shouldRetry()) {
        throw new Exception("Retry Failed: Total " + numberOfRetries
            + " attempts made at interval " + getTimeToWait()
            + "ms");
      }
      waitUntilNextTry();
    }

    private long getTimeToWait() {
      return timeToWait;
    }

    private void waitUntilNextTry() {
      try {
        // An interrupt cuts the wait short and is swallowed, so the next attempt simply starts
        // early.
        Thread.sleep(getTimeToWait());
      } catch (InterruptedException ignored) {
      }
    }
  }
}
