/*
 * Maps RssClickAction ordinals to case numbers 1 to 3 for switch statements. A constant absent at
 * run time is skipped by its NoSuchFieldError catch and reads 0.
 */
package com.mivorio.dev161394.app211919;

final class RssActionSwitchMap {

    static final int[] clickAction = new int[RssClickAction.values().length];

    static {
        try {
            clickAction[RssClickAction.SHOW_RSS_CONTENT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            clickAction[RssClickAction.OPEN_LINK_IN_APP.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            clickAction[RssClickAction.OPEN_LINK_IN_BROWSER.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
