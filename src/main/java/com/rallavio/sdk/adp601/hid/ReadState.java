package com.rallavio.sdk.adp601.hid;

/**
 * A page layout of the parser: unit size, width and height. All three start at zero.
 */
public final class ReadState {
	 final HidParser parser;
	int unitSize;
	int unitWidth;
	int unitHeight;
	
	ReadState(HidParser hidParser) {
		parser = hidParser;
		unitSize = 0;
		unitWidth = 0;
		unitHeight = 0;
	}
}
