/*
 * Passes type, path and attribute names to the superclass. Puts every received value under "thumb"
 * in the userdata ChannelStore, whatever the attribute index.
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.a;
import com.a.a.a.c;

final class ItemThumbnailMapping extends a {

	final BaseFeedMapping owner;
	
	ItemThumbnailMapping(BaseFeedMapping owner, c type, String xpath,
			String... attributes) {
		super(type, xpath, attributes);
		this.owner = owner;
	}

	@Override
	public void a(int attributeIndex, String value, Object userdata) {
		((ChannelStore) userdata).put("thumb", value);
	}

	
}
