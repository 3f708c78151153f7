/*
 * Bare View with one inflation constructor that adds no drawing.
 */
package com.rallavio.android.penhub.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FDemoCalView extends View
{
	public FDemoCalView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		
	}
}
