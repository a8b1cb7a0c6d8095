package com.mivorio.dev161394.app211919;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads feed dates: RFC 822 (RSS, e.g. "Tue, 02 Jan 2024 10:00:00 GMT") and RFC 3339 (Atom and
 * Dublin Core, e.g. "2024-01-02T10:00:00.5+01:00").
 */
final class FeedDateParser {
	private static final String[] PATTERNS = {"EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm z",
			"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ"};

	/** Null when the text matches none of the formats. */
	static Date parse(String text) {
		// RFC 3339: drop fractional seconds, and write Z and +hh:mm as RFC 822 zones.
		text = text.trim().replaceFirst("(\\d:\\d\\d)\\.\\d+", "$1").replaceFirst("(\\d)Z$", "$1+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : PATTERNS) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(text);
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
