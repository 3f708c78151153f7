package com.rallavio.sdk.adp601.hid;

/**
 * Per-parser counters. All three start at zero.
 */
public final class ReadState {
	 final HidParser parser;
	int retries;
	int expected;
	int owner;
	
	ReadState(HidParser hidParser) {
		parser = hidParser;
		retries = 0;
		expected = 0;
		owner = 0;
	}
}
