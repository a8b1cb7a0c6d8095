package com.mivorio.dev161394.app211919;

/**
 * Told when the user asks a feed screen to refresh.
 */
interface RefreshListener {
	void onRefresh();
}
