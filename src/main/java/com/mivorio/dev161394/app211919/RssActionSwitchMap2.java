/*
 * Maps RssClickAction2 ordinals to cases 1 to 3. A constant missing at run time is caught by its
 * NoSuchFieldError handler and reads 0.
 */
package com.mivorio.dev161394.app211919;

final class RssActionSwitchMap2 {

  static final int[] clickAction = new int[RssClickAction2.values().length];

  static {
    try {
      clickAction[RssClickAction2.SHOW_RSS_CONTENT.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      clickAction[RssClickAction2.OPEN_LINK_IN_APP.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      clickAction[RssClickAction2.OPEN_LINK_IN_BROWSER.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
