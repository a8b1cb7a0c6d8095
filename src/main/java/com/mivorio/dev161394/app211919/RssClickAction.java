/*
 * Three constants, whose ordinals RssActionSwitchMap maps to 1, 2 and 3.
 */
package com.mivorio.dev161394.app211919;

enum RssClickAction {
	SHOW_RSS_CONTENT,
	OPEN_LINK_IN_APP,
	OPEN_LINK_IN_BROWSER
}
