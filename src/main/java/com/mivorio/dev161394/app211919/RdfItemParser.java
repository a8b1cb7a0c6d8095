package com.mivorio.dev161394.app211919;

/**
 * Maps the items of an RSS 1.0 (RDF) feed, as RdfParser does for RSS 0.90.
 */
final class RdfItemParser extends RdfParser {
	RdfItemParser() {
		namespace = "[http://purl.org/rss/1.0/]";
	}
}
