/*
 * Builds the airport lookup tables. initialize fetches the origin list and then the destination
 * list for the phone's locale, merges both into one code-to-name map, derives from it a
 * name-to-code map and a list of city/code pairs sorted by city, and only then replaces the static
 * tables. Until initialize has succeeded, both lookups return their argument unchanged. If either
 * request or its parsing throws, the exception reaches the caller and the previous tables stay in
 * place.
 */
package com.QuareZa.Dictionaries;

import android.content.Context;

import com.QuareZa.ServiceClient.Model.DestinationAirports;
import com.QuareZa.ServiceClient.Model.GetDestinationAirportsResponse;
import com.QuareZa.ServiceClient.Model.GetOriginAirportsResponse;
import com.QuareZa.ServiceClient.Model.OriginAirports;
import com.QuareZa.ServiceClient.WebServiceClient;
import com.QuareZa.Utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The airports the carrier flies from and to, loaded from its web services in the phone's language.
 */
public class Airports {
	/**
	 * One map per airport with the keys "city" and "code", sorted by city; empty until loaded.
	 */
	public static List<HashMap<String, String>> AirportsSorted = new ArrayList<HashMap<String, String>>();

	/**
	 * This stays empty until initialize has run, so airportCodeToName echoes its input.
	 * airportNameToCode does the same with _nameToCode.
	 */
	private static Map<String, String> _codeToName = new HashMap<String, String>();
	private static Map<String, String> _nameToCode = new HashMap<String, String>();

	public static void initialize(Context context) throws Exception {
		String locale = LanguageUtils.getLocaleName(context);
		WebServiceClient client = new WebServiceClient();
		// The new tables are built in locals and assigned only at the end, so a failure halfway
		// leaves the old ones in use.
		Map<String, String> codeToName = new HashMap<String, String>();

		GetOriginAirportsResponse origins = client.deserialize(GetOriginAirportsResponse.class, client.getOriginAirports(locale));
		for (OriginAirports airport : origins.originAirports) {
			codeToName.put(airport.code, airport.name);
		}
		// Destinations are put after origins, so a code in both lists keeps the destination's
		// name.
		GetDestinationAirportsResponse destinations = client.deserialize(GetDestinationAirportsResponse.class, client.getDestinationAirports(locale));
		for (DestinationAirports airport : destinations.destinationAirports) {
			codeToName.put(airport.code, airport.name);
		}

		Map<String, String> nameToCode = new HashMap<String, String>();
		List<HashMap<String, String>> sorted = new ArrayList<HashMap<String, String>>();
		for (Map.Entry<String, String> airport : codeToName.entrySet()) {
			// If two codes share one name, only one of them survives here, the one that comes
			// later in HashMap iteration, whose order is unspecified.
			nameToCode.put(airport.getValue(), airport.getKey());
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("city", airport.getValue());
			item.put("code", airport.getKey());
			sorted.add(item);
		}
		// The sort ignores case, so "amsterdam" and "Amsterdam" sort as equal, and "Berlin" comes
		// before "cairo".
		Collections.sort(sorted, new Comparator<HashMap<String, String>>() {
			public int compare(HashMap<String, String> a, HashMap<String, String> b) {
				return a.get("city").compareToIgnoreCase(b.get("city"));
			}
		});

		// The fields are reassigned rather than cleared and refilled, so a reader never sees a
		// table that is half built.
		_codeToName = codeToName;
		_nameToCode = nameToCode;
		AirportsSorted = sorted;
	}

	/**
	 * An unknown name gives back the name itself.
	 */
	public static String airportNameToCode(String name) {
		String code = _nameToCode.get(name);
		return code != null ? code : name;
	}

	/**
	 * An unknown code gives back the code itself.
	 */
	public static String airportCodeToName(String code) {
		String name = _codeToName.get(code);
		return name != null ? name : code;
	}
}
