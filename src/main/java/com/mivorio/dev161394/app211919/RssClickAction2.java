/*
 * Three constants, whose ordinals RssActionSwitchMap2 maps to 1, 2 and 3.
 */
package com.mivorio.dev161394.app211919;

enum RssClickAction2 {
	SHOW_RSS_CONTENT,
	OPEN_LINK_IN_APP,
	OPEN_LINK_IN_BROWSER
}
