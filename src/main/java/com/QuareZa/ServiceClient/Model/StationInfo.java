package com.QuareZa.ServiceClient.Model;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * All times are optional Dates. The ISO variants are separate tags and are not read by the late
 * checks in Segments, which use only scheduledTime and estimatedTime. Gate, Terminal and Status
 * may arrive empty rather than absent.
 */
@Root(name = "StationInfo", strict = false)
public class StationInfo
{
	/**
	 * Gets or sets the scheduled time
	 * XML tag - ScheduledTime (-> string, date format)
	 */
	@Element(name = "ScheduledTime", required = false)
	public Date scheduledTime;
	
	/**
	 * Gets or sets the scheduled time, ISO format
	 * XML tag - ScheduledTimeISO (-> string, date format)
	 */
	@Element(name = "ScheduledTimeISO", required = false)
	public Date scheduledTimeISO;
	
	/**
	 * Gets or sets the estimated time
	 * XML tag - EstimatedTime (-> string, date format)
	 */
	@Element(name = "EstimatedTime", required = false)
	public Date estimatedTime;
	
	/**
	 * Gets or sets the estimated time, ISO format
	 * XML tag - EstimatedTimeISO (-> string, date format)
	 */
	@Element(name = "EstimatedTimeISO", required = false)
	public Date estimatedTimeISO;
	
	/**
	 * Gets or sets the Gate. May be empty.<br />
	 * XML tag - Gate (-> string)
	 */
	@Element(name = "Gate", required = false)
	public String gate;
	
	/**
	 * Gets or sets the Terminal. May be empty.<br />
	 * XML tag - Terminal (-> string)
	 */
	@Element(name = "Terminal", required = false)
	public String terminal;
	
	/**
	 * Gets or sets the status. May be empty.<br />
	 * XML tag - Status (-> string)
	 */
	@Element(name = "Status", required = false)
	public String status;
	
	/**
	 * Gets or sets the airport
	 * XML tag - Airport (-> string)
	 */
	@Element(name = "Airport", required = false)
	public String airport;
}
