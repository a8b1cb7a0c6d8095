package com.feed.xml;

import com.feed.xml.rules.ParseRule;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the XML rule parser library (outside code that can't be had), on the JDK's
 * namespace-aware SAX parser. An element's path is "/" + the element names from the root, a
 * namespaced one written "[namespace URI]localName"; each rule with that path is called at the
 * element's start and end, in the order given.
 */
public class XmlParser {
	private final ParseRule[] rules;
	private volatile boolean destroyed;

	public XmlParser(ParseRule[] rules) {
		this.rules = rules;
	}

	public void parse(InputStream in, final Object user) throws XmlParseException {
		final ArrayList<String> paths = new ArrayList<String>();
		final ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
		paths.add("");
		texts.add(new StringBuilder());
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					String path = paths.get(paths.size() - 1) + "/" + (uri.length() == 0 ? localName : "[" + uri + "]" + localName);
					paths.add(path);
					texts.add(new StringBuilder());
					for (ParseRule rule : rules) {
						if (destroyed) {
							throw new SAXException("destroyed");
						}
						if (rule.path.equals(path)) {
							rule.start(attributes, user);
						}
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					texts.get(texts.size() - 1).append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					String path = paths.remove(paths.size() - 1);
					String text = texts.remove(texts.size() - 1).toString();
					texts.get(texts.size() - 1).append(text);
					for (ParseRule rule : rules) {
						if (destroyed) {
							throw new SAXException("destroyed");
						}
						if (rule.path.equals(path)) {
							rule.end(text, user);
						}
					}
				}
			});
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			if (!destroyed) {
				throw new XmlParseException(e);
			}
		}
	}

	/** Stops a parse in progress; it returns without an error. */
	public void destroy() {
		destroyed = true;
	}
}
