package aero.panasonic.inflight.services.mediaplayer;

/**
 * 
 * <h1>IInFlightCallback</h1>
 *
 */
public interface IInFlightCallback {

    /**
     * Called to notify that service initialization is complete.
     * @param Service      - service interface for the service
     * @param ErrorCode    - error code
     */
    public void InFlightInitServiceComplete (Object Service, String ErrorCode);
}
