/*
 * Fetches a gateway call's whole response body as one string on a background thread, and parses
 * XML text into a DOM Document whose elements' child tags can be read as text. Subclasses override
 * only getUrl, so they share the fetch and its error handling.
 */
package com.obtenor.utility;

import android.os.AsyncTask;
import android.util.Log;

import com.app.smsnix.BuildConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fetches the account's groups (user, password) from the gateway, and parses
 * the gateway's XML answers.
 */
public class XMLParser extends AsyncTask<String, Void, String> {
	private static final String TAG = "XMLParser";

	/** The call to fetch; XmlSenderIds and DashBoard's GetBalance fetch theirs through it. */
	protected String getUrl(String... params) {
		return BuildConfig.SERVER + "Rest/Messaging.svc/groups?user=" + URLEncoder.encode(params[0]) + "&password=" + URLEncoder.encode(params[1]);
	}

	@Override
	protected String doInBackground(String... params) {
		String responseString = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(getUrl(params)).openConnection();
			con.setRequestMethod("GET");
			// Lines are joined without their line breaks; any failure, including an HTTP error
			// status that makes getInputStream throw, is logged and leaves the result null.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			responseString = response.toString();
		} catch (Exception e) {
			Log.e(TAG, "Catch :" + e.toString());
		}
		return responseString;
	}

	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e(TAG, "Parse :" + e.toString());
			// Null or malformed input both end here, so callers must check for null.
			return null;
		}
	}

	public String getValue(Element item, String name) {
		Node node = item.getElementsByTagName(name).item(0);
		// Only the first matching tag is read, and a missing tag gives an empty string rather than
		// null.
		return node == null ? "" : node.getTextContent();
	}
}
