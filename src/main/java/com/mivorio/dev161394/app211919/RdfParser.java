package com.mivorio.dev161394.app211919;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the items of an RDF feed to element paths: RSS 0.90 items here, RSS 1.0 items in
 * RdfItemParser. Items sit beside the channel under rdf:RDF; the date is dc:date.
 */
class RdfParser extends BaseFeedMapping {
	String namespace = "[http://my.netscape.com/rdf/simple/0.9/]";

	@Override
	public Map getFieldPaths() {
		Map paths = new HashMap();

		paths.put("title", getItemPath() + "/" + namespace + "title");
		paths.put("link", getItemPath() + "/" + namespace + "link");
		paths.put("description", getItemPath() + "/" + namespace + "description");
		paths.put("pubdate", getItemPath() + "/[http://purl.org/dc/elements/1.1/]date");
		paths.put("encoded", getItemPath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
		paths.put("ITEM", getItemPath());

		return paths;
	}

	@Override
	public String getItemPath() {
		return "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/" + namespace + "item";
	}
}
