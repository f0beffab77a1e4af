package aero.panasonic.inflight.services.mediaplayer;

/**
 * 
 * <h1>IInFlightCallback</h1>
 *
 */
public interface IInFlightCallback {

    /**
     * Called to notify that service initialization is complete.
     * @param service      - service interface for the service
     * @param serviceName  - name of the requested service
     */
    public void InFlightInitServiceComplete (Object service, String serviceName);
}
