/*
 * Abstract per-position cache of stroke lists and background images for pages that a subclass
 * supplies. The subclass provides the page, its document info, note id and temporary flag for each
 * position. load pulls a page through getDocument the first time a position is asked for, while
 * setDocument pushes a page in directly. Both store the page's stroke list in one map and a
 * background image from the DocumentManager singleton in another. The maps are recreated on the
 * next store after clearCaches or release drops them.
 */
package com.rallavio.android.penhub.adapter;

import android.content.Context;

import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.ui.FileCache;
import com.minobex.document.Document2;
import com.minobex.document.model.Page;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseItemCache
{
	protected Context context = null;

	/**
	 * Maps an Integer position to the ArrayList returned by Page.getAllStrokes for that page.
	 */
	private HashMap itemLists = null;
	/**
	 * Maps an Integer position to its BackgroundImage; putResult skips null images, so a missing
	 * key means no image.
	 */
	private HashMap itemResults = null;
	private HashMap pendingItems = null;

	/**
	 * Both singletons are fetched once in the constructor; release sets them to null.
	 */
	private FileCache penUi = null;
	private DocumentManager penHub = null;

	public BaseItemCache(Context context)
	{
		this.context = context;

		this.itemLists = new HashMap();
		this.itemResults = new HashMap();
		this.pendingItems = new HashMap();

		this.penUi = FileCache.getInstance();
		this.penHub = DocumentManager.getInstance(context);
	}

	public abstract int getCount();

	public abstract Page getDocument(int position);

	public abstract DocumentInfo getInfo(int position);

	public abstract Document2 getExtra(int position);

	public abstract long getNoteId(int position);

	public abstract boolean isTemporary(int position);

	/**
	 * Drops both maps and clears the file cache, but unlike release it keeps the DocumentManager
	 * reference.
	 */
	public final void clearCaches()
	{
		if (itemLists != null)
			itemLists.clear();
		itemLists = null;
		if (itemResults != null)
			itemResults.clear();
		itemResults = null;
		if (penUi != null)
			penUi.clear();
	}

	/**
	 * Stores the given page's strokes and background for the position without calling getDocument;
	 * a null page or a null stroke list leaves the cache unchanged.
	 */
	public void setDocument(int position, Page document)
	{
		if (document == null)
			return;

		ArrayList items = document.getAllStrokes();
		if (items == null)
			return;

		this.putItemList(position, items);

		DocumentInfo info = this.getInfo(position);
		BackgroundImage result = null;
		boolean onlyOriginal = false;

		// onlyOriginal ends true only for a dot-maker info at a temporary position. Then result
		// stays null, and because putResult ignores null, any image stored earlier for this
		// position is kept.
		if (info != null)
		{
			if (!DocumentInfo.isDotMaker(info))
				onlyOriginal = false;
			else
			{
				if (DocumentInfo.isDotMaker(info) && !this.isTemporary(position))
					onlyOriginal = false;
				else
					onlyOriginal = true;
			}

			// Temporary dot-maker documents get no background image
			if (!onlyOriginal)
				result = penHub.getBackgroundImage(info, this.getNoteId(position));
		}

		this.putResult(position, result);
	}

	/**
	 * Does what clearCaches does and also drops the DocumentManager and FileCache references;
	 * subclasses call it after freeing their own data.
	 */
	public void release()
	{
		if (itemLists != null)
			itemLists.clear();
		itemLists = null;
		if (itemResults != null)
			itemResults.clear();
		itemResults = null;

		if (penHub != null)
			penHub = null;

		if (penUi != null)
			penUi.clear();
		penUi = null;
	}

	/**
	 * Returns false and stores nothing for a null image, true otherwise.
	 */
	public boolean setResult(int position, BackgroundImage result)
	{
		if (result == null)
			return false;

		this.putResult(position, result);
		return true;
	}

	/**
	 * Returns true at once if strokes are already cached, so the background is not fetched again.
	 * Otherwise it loads the page via getDocument and returns false when the page or its stroke
	 * list is null.
	 */
	public boolean load(int position)
	{
		if (this.hasItemList(position))
			return true;

		Page document = this.getDocument(position);
		if (document == null)
			return false;

		ArrayList items = document.getAllStrokes();
		if (items == null)
			return false;

		this.putItemList(position, items);

		DocumentInfo info = this.getInfo(position);
		BackgroundImage result = null;
		boolean onlyOriginal = false;

		if (info != null)
		{
			if (!DocumentInfo.isDotMaker(info))
				onlyOriginal = false;
			else
			{
				if (DocumentInfo.isDotMaker(info) && !this.isTemporary(position))
					onlyOriginal = false;
				else
					onlyOriginal = true;
			}

			// Temporary dot-maker documents get no background image
			if (!onlyOriginal)
				result = penHub.getBackgroundImage(info, this.getNoteId(position));
		}

		this.putResult(position, result);
		return true;
	}

	/**
	 * Replaces any list already stored at the position, and recreates the map if a clear or
	 * release set it to null.
	 */
	private void putItemList(int position, ArrayList items)
	{
		if (items == null)
			return;
		if (itemLists == null)
			itemLists = new HashMap();

		if (itemLists.containsKey(position))
			itemLists.remove(position);
		itemLists.put(position, items);
	}

	private void putResult(int position, BackgroundImage result)
	{
		if (result == null)
			return;
		if (itemResults == null)
			itemResults = new HashMap();

		if (itemResults.containsKey(position))
			itemResults.remove(position);
		itemResults.put(position, result);
	}

	/**
	 * False for every position after clearCaches or release, until a new list is stored.
	 */
	public final boolean hasItemList(int position)
	{
		return itemLists != null && itemLists.containsKey(position);
	}

	public final BackgroundImage getResult(int position)
	{
		if (itemResults != null && itemResults.containsKey(position))
			return (BackgroundImage) itemResults.get(position);
		return null;
	}

	public final ArrayList getItemList(int position)
	{
		if (itemLists != null && itemLists.containsKey(position))
			return (ArrayList) itemLists.get(position);
		return null;
	}

	/**
	 * Removes only the strokes; the background image for the position stays in itemResults.
	 */
	public final void removeItemList(int position)
	{
		if (itemLists == null)
			return;
		if (itemLists.containsKey(position))
			itemLists.remove(position);
	}
}
