/*
 * Reads a pen-linker XML document into a PageLinkInfo. loadXml records the root's bookid and
 * bookname, creates page and starts parsePage at the first pageaddress element. parsePage walks
 * that element and its siblings; at each pageaddress it takes the address and recurses into the
 * element's first action child, whose sibling actions become PageLink entries in page.
 */
package com.rallavio.android.penhub.penlinker;

import android.util.Log;

import com.minobex.serialize.SerializeState;
import com.minobex.xml.XmlHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 펜링커 정보이다.
 */
public final class PenlinkerInfo extends XmlHelper {

	public PageLinkInfo page;
	/**
	 * Current address while walking; each action takes the address of the pageaddress element
	 * being processed.
	 */
	private String pageAddress;
	private String bookId;
	private String bookName;
	
	public PenlinkerInfo()
	{
		this.page = null;
	}

	/**
	 * Starts at the given node itself and follows next siblings until the end or until aborted is
	 * set. If a pageaddress has no action child, the recursive call gets null and adds nothing.
	 * Returns null on abort or on a failed add; otherwise it returns a fresh, empty PageLinkInfo.
	 */
	private PageLinkInfo parsePage(Element parent, SerializeState aborted) {
		PageLinkInfo pageRef = new PageLinkInfo(this);
		Node child = parent;
		while ((child != null) && (!aborted.isEnabled())) {
			if (child.getNodeName().equals("pageaddress")) {
				pageAddress = ((Element) child).getAttribute("address");
				if (pageAddress == null) {
					return null;
				}
				pageRef = parsePage((Element) ((Element) child).getElementsByTagName("action").item(0), aborted);
				if (pageRef == null) {
					return null;
				}
			} else if (child.getNodeName().equals("action")) {
				PageLink action = new PageLink();
				Element actionElement = (Element)child;
				if (actionElement.getNodeName().equals("action")) {
					action.pageAddress = pageAddress;
					action.action = actionElement.getAttribute("actionid");
					action.left = (short)getIntAttribute(actionElement, "ltx");
					action.top = (short)getIntAttribute(actionElement, "lty");
					action.right = (short)getIntAttribute(actionElement, "rbx");
					action.bottom = (short)getIntAttribute(actionElement, "rby");
					action.link1 = actionElement.getAttribute("link1");
					action.link2 = actionElement.getAttribute("link2");
					action.link3 = actionElement.getAttribute("link3");
					action.link4 = actionElement.getAttribute("link4");
				}
				else action = null;
				
				if (action == null) {
					return null;
				}
				// actions are collected into the shared page, not the local result
				if (!page.addAction(action)) {
					return null;
				}
			}
			child = child.getNextSibling();
		}
		if (aborted.isEnabled()) {
			pageRef = null;
		}
		return pageRef;
	}

	public boolean loadXml(Document document, SerializeState aborted) {
		if (document == null) {
			Log.e("PenlinkerInfo", "LoadXmlDoc() - invalid input parameter. xmlDoc is null");
			return false;
		}
		document.getDocumentElement().normalize();
		Element root = document.getDocumentElement();
		if (root == null) {
			return false;
		}
		this.bookId = root.getAttribute("bookid");
		this.bookName = root.getAttribute("bookname");
		NodeList list = document.getElementsByTagName("pageaddress");
		if ((list == null) || (list.getLength() <= 0)) {
			return false;
		}
		this.page = new PageLinkInfo(this);
		// The return value is not used; the parsed actions are already in this.page.
		this.parsePage((Element) list.item(0), aborted);
		if (this.page != null) {
			this.page.setBookInfo(this.bookName, this.bookId);
		} else {
			return false;
		}
		Log.w("PenlinkerInfo", "[Penlinker] LoadXmlDoc() OK <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		return true;
	}
}
