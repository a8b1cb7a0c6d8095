/*
 * Pairs two attributes of one element: index 0 stores the url and index 1 stores the format.
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.a;
import com.a.a.a.c;

final class YoutubeFormatMapping extends a {

	final BaseFeedMapping owner;
	
	private String url = "";
	private String format = "";
	
	YoutubeFormatMapping(BaseFeedMapping owner, c type, String xpath,
			String... attributes) {
		super(type, xpath, attributes);
		this.owner = owner;
	}

	@Override
	public void a(int attributeIndex, String value, Object userdata) {
		ChannelStore store = (ChannelStore) userdata;
		switch(attributeIndex) {
		case 0: // url
			url = value;
			break;
		case 1: // format
			format = value;
			// Only format "5" writes the url kept from index 0 into "media_link", so the url must
			// arrive before the format. Any other format writes nothing.
			if(format != null && format.equals("5")) {
				store.put("media_link", url);
			}
		}
	}

	
}
