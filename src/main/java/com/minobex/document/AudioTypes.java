/*
 * Holds the list of audio file-type names, with one entry.
 */
package com.minobex.document;

public final class AudioTypes
{
    public static final String[] AUDIO_TYPES = new String[] { "au" };
}
