/*
 * Holds the actions parsed for a pen-linked book: PenlinkerInfo creates it, appends PageLink
 * entries through addAction and then records the book name and id, and PenlinkerHandler reads the
 * list through getActions to fill the database.
 */
package com.rallavio.android.penhub.penlinker;

import java.util.ArrayList;

/**
 * 펜링커 페이지에 대한 정보를 다루는 클래스이다.
 */
public final class PageLinkInfo
{
	/**
	 * Back-reference to the PenlinkerInfo that created this object.
	 */
	final PenlinkerInfo loader;
	private String bookName;
	private String bookId;
	private ArrayList actions;

	public PageLinkInfo(PenlinkerInfo loader)
	{
		this.loader = loader;
		this.actions = null;
		actions = new ArrayList();
	}
	
	public ArrayList getActions() { return actions; }
	
	public void setBookInfo(final String name, final String id) {
		this.bookName = name;
		this.bookId = id;
	}

	public boolean addAction(PageLink link) { return this.actions.add(link); }
}
