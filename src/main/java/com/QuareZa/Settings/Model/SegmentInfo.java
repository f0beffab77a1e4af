/*
 * Wraps one flight segment so it can be stored in the XML settings, judged stale by its arrival
 * time, and matched against another wrapper.
 */
package com.QuareZa.Settings.Model;

import com.QuareZa.ServiceClient.Model.Segments;
import com.QuareZa.Utils.DateUtils;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SegmentInfo", strict = false)
public class SegmentInfo {
	@Element(name = "segmentData", required = false)
	public Segments segmentData;

	public SegmentInfo() {
	}

	public SegmentInfo(Segments segment) {
		segmentData = segment;
	}

	/**
	 * True once getDifferenceInDays between now and the scheduled arrival reaches 3; the sign and
	 * rounding of that count come from DateUtils. A null segmentData or arrival info throws.
	 */
	public boolean isTooOld() {
		Date now = new Date();
		return (DateUtils.getDifferenceInDays(now,
				segmentData.arrivalStationInfo.scheduledTime) >= 3);
	}

	@Override
	public boolean equals(Object o) {

		boolean res = false;

		if (o != null && o instanceof SegmentInfo) {
			SegmentInfo other = (SegmentInfo) o;

			// Two wrappers match on flight number, scheduled departure time and departure airport
			// only; other segment fields are ignored. hashCode is not overridden, so matching
			// wrappers can still hash differently.
			if (segmentData.flightNumber
					.equals(other.segmentData.flightNumber)
					&& segmentData.departureStationInfo.scheduledTime
							.equals(other.segmentData.departureStationInfo.scheduledTime)
					&& segmentData.departureStationInfo.airport
							.equals(other.segmentData.departureStationInfo.airport)) {
				res = true;
			}

		}

		return res;

	}

}
