package com.mivorio.dev161394.app211919;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps Atom entry fields to element paths. The entry's link comes from its link elements, and
 * xml:base on the entry and the feed resolves relative links.
 */
final class FeedParser extends BaseFeedMapping {
	private static final String ATOM = "[http://www.w3.org/2005/Atom]";
	private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

	@Override
	public Map getFieldPaths() {
		Map paths = new HashMap();

		paths.put("title", getItemPath() + "/" + ATOM + "title");
		paths.put("description", getItemPath() + "/" + ATOM + "summary");
		paths.put("content", getItemPath() + "/" + ATOM + "content");
		paths.put("pubdate", getItemPath() + "/" + ATOM + "published");
		paths.put("updated", getItemPath() + "/" + ATOM + "updated");
		paths.put("ITEM", getItemPath());

		return paths;
	}

	@Override
	public void addExtraMappings(ArrayList mappings) {
		mappings.add(new FeedXmlBaseHandler(this, c.ATTRIBUTE, "/" + ATOM + "feed", XML_BASE));
		mappings.add(new XmlBaseHandler(this, c.ATTRIBUTE, getItemPath(), XML_BASE));
		mappings.add(new LinkHandler(this, c.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", "rel", "type", "href"));
	}

	@Override
	public String getItemPath() {
		return "/" + ATOM + "feed/" + ATOM + "entry";
	}
}
