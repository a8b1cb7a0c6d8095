package com.feed.xml;

/**
 * Stand-in for the XML rule parser library (outside code that can't be had): a document that
 * could not be read.
 */
public class XmlParseException extends Exception {
	public XmlParseException(Throwable cause) {
		super(cause);
	}
}
