package com.garrovio.parser;

import com.garrovio.models.ATService;
import com.garrovio.models.ATServiceList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for parsing raw responses from the webservices into a list of services
 * 
 */
public class ATServiceListParser {

	/**
	 * Parses the json response string into a list of services
	 * 
	 * @param response
	 *            The raw json response in string
	 * @return the list of services if the response has a data array, otherwise
	 *         null
	 * @throws JSONException
	 *             a JSONException if there is an error in the formatting of the
	 *             json object
	 */
	public static ATServiceList parse(String response) throws JSONException {
		JSONObject object = null;
		// Any exception, such as a non-object entry in the data array, is rethrown as a
		// JSONException that carries only the message.
		try {
			object = new JSONObject(response);
			// A response without a "data" key yields null, not an empty list.
			if (object.has("data") == false)
				return null;
			JSONArray dataArray = object.getJSONArray("data");

			/* Build the list and parse the JSON response. */
			ATServiceList list = new ATServiceList();

			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject dataObject = dataArray.getJSONObject(i);
				String code = null;
				String name = null;
				String url = null;

				// Entries whose code is "menu" in any letter case are dropped. Entries with no
				// code are still added, with a null code.
				if (dataObject.has("code")) {
					code = dataObject.getString("code");
					/* Skip the entry when code is menu */
					if (code.equalsIgnoreCase("menu"))
						continue;
				}
				if (dataObject.has("name"))
					name = dataObject.getString("name");
				if (dataObject.has("icon32"))
					url = dataObject.getString("icon32");

				// A missing name or icon32 leaves that field null. The image is always null here.
				ATService service = new ATService(name, code, url, null);
				list.add(service);
			}

			return list;
		} catch (Exception e) {
			throw new JSONException(e.getLocalizedMessage());
		}
	}
}
