/*
 * Parses one comma-separated stats line into seven immutable fields, six integers and the song
 * title. It also offers a shared all-zero instance for use when no stats are known.
 */
package com.mivorio.dev161394.app211919;

/**
 * A Shoutcast stats line: CURRENTLISTENERS,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE. The song title
 * may hold commas.
 */
final class ListenerStats {

	/**
	 * Splitting with limit 7 keeps the trailing empty string, so this yields seven fields and an
	 * empty title.
	 */
	private static final ListenerStats EMPTY = new ListenerStats("0,0,0,0,0,0,");

	ListenerStats(String line) {
		// The limit 7 leaves any commas after the sixth field in the title: "3,1,9,50,7,128,A, B"
		// gives the title "A, B". Numbers are trimmed but the title is not. Fewer than seven
		// fields throws ArrayIndexOutOfBoundsException, and a non-numeric count throws
		// NumberFormatException.
		String[] fields = line.split(",", 7);
		currentListeners = Integer.parseInt(fields[0].trim());
		status = Integer.parseInt(fields[1].trim());
		peakListeners = Integer.parseInt(fields[2].trim());
		maxListeners = Integer.parseInt(fields[3].trim());
		uniqueListeners = Integer.parseInt(fields[4].trim());
		bitrate = Integer.parseInt(fields[5].trim());
		songTitle = fields[6];
	}

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	static ListenerStats empty() {
		return EMPTY;
	}

	String getSongTitle() {
		return songTitle;
	}

	int getStatus() {
		return status;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getBitrate() {
		return bitrate;
	}
}
