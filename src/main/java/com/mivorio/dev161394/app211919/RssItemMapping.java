/*
 * Maps RSS item fields to fixed paths under /rss/channel/item. When built with
 * includeMediaContent, it also adds a mapping that writes the media content url to "media_link".
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RssItemMapping extends BaseFeedMapping {

	public RssItemMapping(boolean includeMediaContent) {
		this.includeMediaContent = includeMediaContent;
	}
	
	/**
	 * This initializer to false runs before the constructor body, which then stores the passed
	 * value.
	 */
	private boolean includeMediaContent = false;
	

	@Override
	public Map getFieldPaths() {
		// Each call returns a new map, so callers never share one instance.
		Map paths = new HashMap();
		
		paths.put("title", "/rss/channel/item/title");
		paths.put("link", "/rss/channel/item/link");
		paths.put("description", "/rss/channel/item/description");
		paths.put("pubdate", "/rss/channel/item/pubDate");
		paths.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		// The "ITEM" entry holds the item element path itself, the same value getItemPath returns.
		paths.put("ITEM", "/rss/channel/item");
		
		return paths;
	}
	
	@Override
	public void addExtraMappings(ArrayList mappings) {
		if(includeMediaContent) {
			mappings.add(new MediaContentMapping(this, c.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url"));
		}
	}
	
	@Override
	public String getItemPath() {
		return "/rss/channel/item";
	}

}
