/*
 * Connects pen input to pen-linker actions. On creation it opens the link table and, if the table
 * is empty, fills it from an XML asset parsed by PenlinkerInfo. onPenPoint turns a page id into a
 * page address string, looks up the link whose rectangle contains the point and passes its action
 * and first link to the ActionListener. A static flag shared by all instances lets only one point
 * through until resetHandling is called.
 */
package com.rallavio.android.penhub.penlinker;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.minobex.document.model.Position;
import com.minobex.serialize.SerializeState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class PenlinkerHandler
{

	private PenLinkerAdaptor adaptor;
	private ActionListener listener;
	private Context context;
	private String currentPageAddress;
	private Position pageRef;
	private float ratio;
	private ArrayList actions;
	/**
	 * Static, so it gates onPenPoint across every instance.
	 */
	static boolean handling = false;
	private static PenlinkerHandler instance = null;

	public PenlinkerHandler(Context context)
	{
		this.adaptor = null;
		this.listener = null;
		this.context = null;
		this.currentPageAddress = null;
		this.pageRef = null;
		this.ratio = 0.0F;
		this.actions = null;
		this.context = context;
		this.adaptor = new PenLinkerAdaptor(this.context);
		// loadPenlinkerData repeats this check, so calling it again later does nothing once rows
		// exist.
		if (!this.adaptor.hasLinks()) {
			loadPenlinkerData();
		}
	}
	
	public void setListener (ActionListener l) { this.listener= l; }

	public static void resetHandling() {
		handling = false;
	}

	public void loadPenlinkerData() {
		if (this.adaptor.hasLinks()) {
			Log.d("PGPenlinkerHandler", "[Penlinker] initActionInfoData() Penlinker data is exsited. just return ");
			return;
		}
		Log.d("PGPenlinkerHandler", "[Penlinker] initActionInfoData() >>>>> ");
		AssetManager assets = this.context.getResources().getAssets();
		InputStream stream = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Parses the asset "doc_data/unimation/unimation_penlinker.xml" into a DOM and hands
			// it to PenlinkerInfo.
			stream = assets.open("doc_data/unimation/unimation_penlinker.xml");
			Document doc = documentBuilder.parse(stream);
			SerializeState aborted = new SerializeState();
			PenlinkerInfo info = new PenlinkerInfo();
			if (!info.loadXml(doc, aborted)) {
				Log.e("PGPenlinkerHandler", "[Penlinker] initActionInfoData() - failed to init action link info");
				return;
			}
			PageLinkInfo page = info.page;
			if (page == null) {
				Log.e("PGPenlinkerHandler", "[Penlinker] initActionInfoData() - unexpeced error");
				return;
			}
			// Insertion stops at the first link whose insert returns a negative id; rows already
			// inserted remain.
			PenLinkerAdaptor adaptorLocal = new PenLinkerAdaptor(context);
			Iterator iterator = page.getActions().iterator();
			while (iterator.hasNext()) {
				PageLink action = (PageLink) iterator.next();
				if (adaptorLocal.insertLink(action) < 0L) {
					Log.e("PGPenlinkerHandler", "[Penlinker] initActionInfoData() - failed to insert penlinker info into DB");
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PGPenlinkerHandler", "[Penlinker] initActionInfoData() Exception --> " + e.getMessage());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ignored) {
				}
			}
		}
		Log.d("PGPenlinkerHandler", "[Penlinker] initActionInfoData() <<<<< ");
	}

	/**
	 * The flag is set before the lookup and is not cleared on a miss or a hit, so every later call
	 * returns false until resetHandling runs. A hit needs setListener to have been called first.
	 */
	public boolean onPenPoint(long pageId, short x, short y) {
		if (handling) {
			return false;
		}
		handling = true;
		
		pageRef = new Position(pageId);
		// The Position string must equal the pageaddress values stored from the XML for any link
		// to match.
		currentPageAddress = pageRef.toString();
		PageLink linkInfo = adaptor.findLinkAt(currentPageAddress, x, y);
		if (linkInfo != null) {
			listener.onAction(linkInfo.action, linkInfo.link1);
			return true;
		}
		return false;
	}
}
