/*
 * Empty final class; Quad keeps a static array of five.
 */
package com.rallavio.android.penhub.overlay;

public final class Marker
{
}
