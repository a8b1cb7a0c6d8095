/*
 * Shared constants: the empty string used for blank checks, a 4096-byte stream buffer size, the
 * thumbnail target edge of 100, and the per-channel entry cap of 200.
 */
package com.mivorio.dev161394.app211919;

public final class AppConstants {
    public static final String STRING_EMPTY                        = "";
    public static final int    STREAM_BUFFER_SIZE                  = 4096;
    public static final int    THUMBNAIL_SIZE                      = 100;
    public static final int    MAX_ENTRIES_IN_LIST                 = 200;
}
