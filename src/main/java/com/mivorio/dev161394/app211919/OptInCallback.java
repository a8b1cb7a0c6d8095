package com.mivorio.dev161394.app211919;

/**
 * Receives the opt-out flag. Both implementations here store its negation as the enabled
 * preference.
 */
public interface OptInCallback {
	void onResult(boolean optedOut);
}
