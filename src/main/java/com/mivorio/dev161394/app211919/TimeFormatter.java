package com.mivorio.dev161394.app211919;

/** Formats a time in milliseconds as "m:ss" (65000 gives "1:05"). */
final class TimeFormatter {
	private TimeFormatter() {
	}

	static String format(int millis) {
		int seconds = millis / 1000;
		return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
	}
}
