/*
 * Plain stand-in for the ads service's ad listener (the ads service can't be had). Written from
 * its one implementation, AdClickListener.
 */
package com.google.ads;

public interface c_2 {
	// An ad was received.
	void a();

	// No ad was received.
	void b();

	// The ad was clicked.
	void c();

	void d();

	void e();
}
