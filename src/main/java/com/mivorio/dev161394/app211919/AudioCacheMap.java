/*
 * Each entry is stored as key, hasFile, status name, position and path, after a leading entry
 * count. The stream constructor reads them back in that same order, so write and the constructor
 * must change together. Getters never add entries and answer with a fresh empty CacheItem for an
 * unknown key, while setters create the entry on demand. Only setStatus and setPositionAndStatus
 * tell the listener.
 */
package com.mivorio.dev161394.app211919;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: items keyed by URI, their files in a folder under the app's external cache dir.
 * It is kept on file by write / AudioCacheMap(DataInputStream), and travels to AudioCacheSaver and
 * back from AudioCacheLoader as a Parcelable in the same form.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Neither written to file nor parcelled, so a loaded or unparcelled map has no listener until
	 * setListener is called.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	AudioCacheMap(DataInputStream in) throws IOException {
		// A count of zero or less gives an empty map. A repeated key reuses the earlier item, so
		// the last record wins.
		for (int count = in.readInt(); count > 0; count--) {
			final CacheItem item = item(in.readUTF());
			item.hasFile = in.readBoolean();
			item.status = CacheState.valueOf(in.readUTF());
			item.position = in.readInt();
			item.path = in.readUTF();
		}
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			final CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeBoolean(item.hasFile);
			// The status travels as its enum name, so renaming a CacheState constant makes older
			// files fail to load.
			out.writeUTF(item.status.name());
			out.writeInt(item.position);
			// writeUTF needs a non-null key and path, and throws UTFDataFormatException for text
			// over 65535 encoded bytes.
			out.writeUTF(item.path);
		}
	}

	// The stored item of key, added when missing.
	private CacheItem item(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String key) {
		final CacheItem item = items.get(key);
		// The empty item is a new object, so setting its fields stores nothing.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public boolean containsItem(String key) {
		return items.containsKey(key);
	}

	@Override
	public boolean hasFile(String key) {
		return getItem(key).hasFile;
	}

	@Override
	public CacheState getStatus(String key) {
		return getItem(key).status;
	}

	@Override
	public String getFilePath(String key) {
		return getItem(key).path;
	}

	@Override
	public String getTempPath(String key) {
		// Same field as getFilePath: one path serves as both temp and final file.
		return getItem(key).path;
	}

	@Override
	public String createPath(String key) {
		// The name is the key's hash in hex, an underscore, then the file name guessed from the
		// URL, so two URIs with the same file name get different names unless their hashes
		// collide.
		return new File(getCachePath(), Integer.toHexString(key.hashCode()) + "_"
				+ URLUtil.guessFileName(key, null, null)).getPath();
	}

	@Override
	public String getCachePath() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev161394.app211919/cache/audio").getPath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setHasFile(String key, boolean hasFile) {
		item(key).hasFile = hasFile;
	}

	@Override
	public void setStatus(String key, CacheState status) {
		item(key).status = status;
		if (listener != null)
			listener.onItemChanged(key, status);
	}

	@Override
	public void setPosition(String key, int position) {
		item(key).position = position;
	}

	@Override
	public void setPositionAndStatus(String key, int position, CacheState status) {
		// The position is set before setStatus, so a listener reading the item already sees the
		// new position.
		item(key).position = position;
		setStatus(key, status);
	}

	@Override
	public void setPath(String key, String tempPath) {
		item(key).path = tempPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			write(new DataOutputStream(bytes));
		} catch (final IOException e) {
			// Only a writeUTF failure, such as an oversized string, can reach here; it is rethrown
			// unchecked because writeToParcel can't throw IOException.
			throw new IllegalStateException(e);
		}
		// Written as one byte array so that createFromParcel can take it back whole with
		// createByteArray.
		dest.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			try {
				return new AudioCacheMap(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
			} catch (final IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
