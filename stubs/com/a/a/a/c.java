package com.a.a.a;

/**
 * Stand-in for the XML rule parser library (outside code that can't be had): what a rule reacts
 * to.
 */
public enum c {
	TAG,
	CHARACTER,
	ATTRIBUTE
}
