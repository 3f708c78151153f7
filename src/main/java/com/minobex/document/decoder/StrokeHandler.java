package com.minobex.document.decoder;

/**
 * Receives the strokes StfDecoder decodes. beginStroke returns a handle that ties the stroke's
 * addPoint and endStroke calls together; pageId is the value given to StfDecoder.setBaseTime.
 */
public interface StrokeHandler
{
	int beginStroke(long pageId);

	boolean addPoint(long pageId, int stroke, short x, short y, byte force, long time);

	int endStroke(long pageId, int stroke);
}
