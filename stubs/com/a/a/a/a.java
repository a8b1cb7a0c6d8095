package com.a.a.a;

import com.feed.xml.rules.ParseRule;

import org.xml.sax.Attributes;

/**
 * Stand-in for the XML rule parser library (outside code that can't be had): a rule with three
 * overridable callbacks. TAG gets a(true) at the element's start and a(false) at its end,
 * CHARACTER gets the element's text at its end, ATTRIBUTE gets each named attribute (an index into
 * the names, null for one that is absent; a namespaced name is written "[namespace URI]localName").
 */
public class a extends ParseRule {
	private final c type;
	private final String[] names;

	public a(c type, String path, String... attributeNames) {
		super(path);
		this.type = type;
		this.names = attributeNames;
	}

	public void a(boolean isStart, Object user) {
	}

	public void a(String text, Object user) {
	}

	public void a(int attributeIndex, String value, Object user) {
	}

	@Override
	public final void start(Attributes attributes, Object user) {
		if (type == c.TAG) {
			a(true, user);
		} else if (type == c.ATTRIBUTE) {
			for (int i = 0; i < names.length; i++) {
				int end = names[i].indexOf(']');
				a(i, end < 0 ? attributes.getValue("", names[i]) : attributes.getValue(names[i].substring(1, end), names[i].substring(end + 1)), user);
			}
		}
	}

	@Override
	public final void end(String text, Object user) {
		if (type == c.TAG) {
			a(false, user);
		} else if (type == c.CHARACTER) {
			a(text, user);
		}
	}
}
