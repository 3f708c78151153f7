/*
 * Orders page ids ascending by the last stroke time of their pages, looked up in the map
 * PgcDocument passes in.
 */
package com.minobex.document;

import com.minobex.document.model.Page;

import java.util.Comparator;
import java.util.HashMap;

final class TimeComparator implements Comparator
{	final PgcDocument owner;
	private HashMap pages = null;
	TimeComparator
	(	PgcDocument owner,HashMap pages
	)
	{	super();
		this.owner = owner;
		this.pages = pages;
	}
	@Override
	public final int compare
	(   Object leftPage,Object rightPage
	)
	{	Long leftId = (Long)leftPage;
		Long rightId = (Long)rightPage;
		Page first = (Page)pages.get(leftId);
		Page second = (Page)pages.get(rightId);
		// Ids without a page sort after ids that have one.
		if(first == null)
		{   return 1;
		}
		if(second == null)
		{   return -1;
		}
		long first_time = first.getLastStrokeTime();
		long second_time = second.getLastStrokeTime();
		return Long.compare(first_time,second_time);
	}
}
