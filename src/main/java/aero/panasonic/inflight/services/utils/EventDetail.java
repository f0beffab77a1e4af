package aero.panasonic.inflight.services.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Base of the system event details (PA, decompression, network availability). In the same
 * process the details travel by reference; across processes a typed list carries no class
 * name, so the parcel holds the event id first and CREATOR rebuilds the matching subclass from
 * it.
 */
public abstract class EventDetail implements Parcelable, Serializable {

	private static final long serialVersionUID = -2150947317243851006L;

	/**
	 * Identifies the event, and with it the subclass of this detail.
	 */
	public SystemV1Events myEventId;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the event id as its ordinal (-1 for none), then the subclass state as an int.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(myEventId == null ? -1 : myEventId.ordinal());
		if (this instanceof FlightDataPAEventDetail) {
			dest.writeInt(((FlightDataPAEventDetail) this).state);
		} else if (this instanceof FlightDataDecompressionEventDetail) {
			dest.writeInt(((FlightDataDecompressionEventDetail) this).state ? 1 : 0);
		} else if (this instanceof NetworkConnectivityEventDetail) {
			dest.writeInt(((NetworkConnectivityEventDetail) this).state ? 1 : 0);
		} else {
			dest.writeInt(0);
		}
	}

	/**
	 * Reads what writeToParcel wrote. An id with no detail class of its own (NO_OP) gives null.
	 */
	public static final Parcelable.Creator<EventDetail> CREATOR = new Parcelable.Creator<EventDetail>() {

		@Override
		public EventDetail createFromParcel(Parcel source) {
			int id = source.readInt();
			int state = source.readInt();
			EventDetail detail = null;
			if (id == SystemV1Events.PA.ordinal()) {
				FlightDataPAEventDetail pa = new FlightDataPAEventDetail();
				pa.state = state;
				detail = pa;
			} else if (id == SystemV1Events.DECOMPRESSION.ordinal()) {
				FlightDataDecompressionEventDetail decompression = new FlightDataDecompressionEventDetail();
				decompression.state = (state == 1);
				detail = decompression;
			} else if (id == SystemV1Events.LOCAL_NETWORK_AVAILABILITY.ordinal()) {
				NetworkConnectivityEventDetail network = new NetworkConnectivityEventDetail();
				network.state = (state == 1);
				detail = network;
			}
			return detail;
		}

		@Override
		public EventDetail[] newArray(int size) {
			return new EventDetail[size];
		}
	};
}
