/*
 * Supplies the paths and mapping objects a feed subclass needs. Subclasses provide the item path
 * and field paths, and the add methods append mapping objects to a list the caller owns. Group
 * paths are built from the item path, so changing getItemPath moves every group mapping too.
 */
package com.mivorio.dev161394.app211919;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.Map;

abstract class BaseFeedMapping {

	/**
	 * RssItemMapping builds a new HashMap on each call, keyed by field name with a path as each
	 * value.
	 */
	public abstract Map getFieldPaths();
	
	/**
	 * The default adds nothing, and subclasses override it to append their own mappings.
	 */
	public void addExtraMappings(ArrayList mappings) {
	}
	
	/**
	 * Item thumbnails are always mapped, and group thumbnails only when includeGroupThumbnails is set. Both
	 * write to "thumb".
	 */
	public void addThumbnailMappings(ArrayList mappings, boolean includeGroupThumbnails) {
		mappings.add(new ItemThumbnailMapping(this, c.ATTRIBUTE, this.getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		if(includeGroupThumbnails) {
			mappings.add(new GroupThumbnailMapping(this, c.ATTRIBUTE, this.getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		}
	}
	
	public abstract String getItemPath();
	
	/**
	 * Adds two attribute mappings and two text handlers, all rooted at the group path. The format
	 * mapping reads two attributes, url first and then format.
	 */
	public void addGroupMappings(ArrayList mappings) {
		mappings.add(new YoutubeThumbnailMapping(this, c.ATTRIBUTE, this.getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		mappings.add(new YoutubeFormatMapping(this, c.ATTRIBUTE, this.getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url", "[http://gdata.youtube.com/schemas/2007]format"));
		FeedEntryMapper.addTextHandler(mappings, "updated", this.getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
		FeedEntryMapper.addTextHandler(mappings, "description", this.getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
	}
	
	/**
	 * For example, an item path of "/rss/channel/item" gives that path followed by "/" and the
	 * namespaced group element.
	 */
	public String getGroupPath() {
		return this.getItemPath() + "/[http://search.yahoo.com/mrss/]group";
	}
}
