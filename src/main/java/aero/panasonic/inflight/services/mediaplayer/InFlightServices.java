package aero.panasonic.inflight.services.mediaplayer;

/**
 * Represents the InFlight services that can be initialized.
 * @see InFlight
 */
public enum InFlightServices
{
	/**
	 * InFlight matches these names with contentEquals, which is exact and case-sensitive.
	 */
	MEDIA_PLAYER_V1_SERVICE("MediaPlayerV1"),
	SYSTEM_V1_SERVICE("SystemV1"),
	SHELL_APP_V1_SERVICE("ShellAppV1");

	private String mServiceName;

    /**
     * This constructor leaves mServiceName null; every constant uses the string constructor.
     */
    InFlightServices()
    {

    }
    
    /**
     * Constructor used to initialize enum with its service name.
     * @param serviceName the service name associated with the enum
     */
	InFlightServices(String serviceName)
	{
		mServiceName = serviceName;
	}
	
	/**
	 * Fetchs the service name.
	 * @return serviceName
	 */
	public String getServiceName()
	{
		return mServiceName;
	}
}
