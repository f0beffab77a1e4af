/*
 * Holds one process-wide UserSettings, stored as an XML string under the key "xml" in the private
 * "UserSettings" preferences. getUserSettings loads it on first use, load replaces it, and save
 * writes it back. save holds the object's lock while it serializes, so a concurrent synchronized
 * change cannot interleave with the write.
 */
package com.QuareZa.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.QuareZa.Settings.Model.UserSettings;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Settings {
	private static UserSettings userSettings = null;

	static public void load(Context context) {
		userSettings = null;

		try {
			SharedPreferences settings = context.getSharedPreferences(
					"UserSettings", Context.MODE_PRIVATE);

			String xml = settings.getString("xml", null);

			if (xml != null) {
				Serializer serializer = new Persister();
				userSettings = serializer.read(UserSettings.class, xml);
			}

		} catch (Exception ex) {
			// Any read or parse failure is logged, and the code falls through to a new empty
			// settings object for this session.
			Log.e("AirCanada", "Exception", ex);
			userSettings = null;
		}

		if (userSettings == null) {
			userSettings = new UserSettings();
		}

	}

	static public void save(Context context) {
		try {
			Serializer serializer = new Persister();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// save needs load or getUserSettings to run first: with a null userSettings this line
			// throws, and the catch only logs it.
			synchronized (userSettings) {
				serializer.write(userSettings, os);
			}
			String xml = os.toString();

			SharedPreferences.Editor editor = context.getSharedPreferences(
					"UserSettings", Context.MODE_PRIVATE).edit();
			editor.putString("xml", xml);
			// commit writes synchronously, and its boolean result is ignored.
			editor.commit();

		} catch (Exception ex) {
			Log.e("AirCanada", "Exception", ex);
		}
	}

	static public UserSettings getUserSettings(Context context) {
		if (userSettings == null) {
			load(context);
		}
		return userSettings;
	}

}
