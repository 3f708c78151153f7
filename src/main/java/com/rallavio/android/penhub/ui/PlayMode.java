/*
 * Selects whether PagePlayer seeks within one Page or a Document2.
 */
package com.rallavio.android.penhub.ui;

public enum PlayMode 
{
	Page,
	Document
}
