package aero.panasonic.inflight.services.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The subtitle and soundtrack lists of the loaded media, sent as "internal1" with
 * LOADED_META_DATA. In each map the key is the code passed to setSubtitle or setSoundTrack and
 * the value is the label shown. The maps are copied into HashMaps, which receivers cast to; a
 * null map stays null.
 */
public class MediaMetaData implements Parcelable {

	private HashMap<String, String> mSubtitle;
	private HashMap<String, String> mSoundTrack;

	public MediaMetaData(Map<String, String> subtitle, Map<String, String> soundTrack) {
		mSubtitle = (subtitle == null) ? null : new HashMap<String, String>(subtitle);
		mSoundTrack = (soundTrack == null) ? null : new HashMap<String, String>(soundTrack);
	}

	public Map<String, String> getMetaDataSubtitle() {
		return mSubtitle;
	}

	public Map<String, String> getMetaDataSoundTrack() {
		return mSoundTrack;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeMap(dest, mSubtitle);
		writeMap(dest, mSoundTrack);
	}

	/**
	 * A null map is written as size -1. Keys may be null (the subtitle "off" entry).
	 */
	private static void writeMap(Parcel dest, HashMap<String, String> map) {
		if (map == null) {
			dest.writeInt(-1);
			return;
		}
		dest.writeInt(map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}

	private static HashMap<String, String> readMap(Parcel source) {
		int size = source.readInt();
		if (size < 0) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < size; i++) {
			String key = source.readString();
			map.put(key, source.readString());
		}
		return map;
	}

	public static final Parcelable.Creator<MediaMetaData> CREATOR = new Parcelable.Creator<MediaMetaData>() {

		@Override
		public MediaMetaData createFromParcel(Parcel source) {
			HashMap<String, String> subtitle = readMap(source);
			HashMap<String, String> soundTrack = readMap(source);
			return new MediaMetaData(subtitle, soundTrack);
		}

		@Override
		public MediaMetaData[] newArray(int size) {
			return new MediaMetaData[size];
		}
	};
}
