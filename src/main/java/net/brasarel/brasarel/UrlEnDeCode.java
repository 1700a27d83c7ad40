/*
 * Wraps the JDK form encoders with a fixed UTF-8 charset; null comes back as null, and a failure
 * returns the input unchanged.
 */
package net.brasarel.brasarel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

// URL encoding of the values sent to the server and of its replies
public class UrlEnDeCode {

	public static String UrlEncode(String sValue) {
		if (sValue == null) return null;
		try {
			return URLEncoder.encode(sValue, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return sValue;
		}
	}

	public static String UrlDecode(String sValue) {
		if (sValue == null) return null;
		try {
			// A malformed escape such as a lone % throws IllegalArgumentException, which is caught
			// here, so the reply is returned undecoded.
			return URLDecoder.decode(sValue, "UTF-8");
		} catch (Exception ex) {
			return sValue;
		}
	}
}
