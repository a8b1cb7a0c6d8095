/*
 * Writes each received value under "media_link" in the ChannelStore passed as userdata.
 * RssItemMapping adds this mapping only when media content is enabled.
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentMapping extends a {

	final RssItemMapping owner;
	
	MediaContentMapping(RssItemMapping owner, c type, String xpath,
			String... attributes) {
		super(type, xpath, attributes);
		this.owner = owner;
	}

	@Override
	public void a(int attributeIndex, String value, Object userdata) {
		((ChannelStore) userdata).put("media_link", value);
	}
	
}
