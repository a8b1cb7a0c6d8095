package com.feed.xml.rules;

import org.xml.sax.Attributes;

/**
 * Stand-in for the XML rule parser library (outside code that can't be had): the base of every
 * rule. A rule names an element path; XmlParser calls start at the element's start and end with
 * the element's text at its end.
 */
public abstract class ParseRule {
	public final String path;

	protected ParseRule(String path) {
		this.path = path;
	}

	public abstract void start(Attributes attributes, Object user);

	public abstract void end(String text, Object user);
}
