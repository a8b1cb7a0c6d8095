/*
 * Writes each received value under "thumb" in the ChannelStore userdata, ignoring the attribute
 * index.
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.a;
import com.a.a.a.c;

final class YoutubeThumbnailMapping extends a {

	final BaseFeedMapping owner;
	
	YoutubeThumbnailMapping(BaseFeedMapping owner, c type, String xpath,
			String... attributes) {
		super(type, xpath, attributes);
		this.owner = owner;
	}

	@Override
	public void a(int attributeIndex, String value, Object userdata) {
		((ChannelStore) userdata).put("thumb", value);
	}

	
}
