/*
 * Backs a page list for one received file: documents holds the pages, read as Page, items holds
 * Document2 extras reached through indexes, and a position-keyed cache holds DocumentInfo records
 * looked up through DocumentRepository by each page's address. load and setResult refresh a
 * position's cache entry before handing off to BaseItemCache, and hasPage first checks that the
 * source file exists. setData and reload mark the adapter loaded; release clears and nulls every
 * collection and reference.
 */
package com.rallavio.android.penhub.adapter;

import android.content.Context;

import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.OutBoxData;
import com.rallavio.android.penhub.database.DocumentRepository;
import com.minobex.document.Document2;
import com.minobex.document.model.Page;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public final class DocumentAdapter extends BaseItemCache
{
	private DocumentRepository helper 				= null;
	private OutBoxData			source				= null;

	/**
	 * Document2 extras; a list position reaches an entry only through the slot stored in indexes.
	 */
	private ArrayList			items				= null;
	private ArrayList			documents			= null;
	private ArrayList			indexes				= null;
	/**
	 * Created on the first non-null lookup; getInfo returns null for any position never cached.
	 */
	private HashMap<Integer, DocumentInfo>	cache	= null;

	private boolean				loaded				= false;
	private boolean				cancelled			= false;

	public DocumentAdapter(Context context, OutBoxData source, ArrayList documents)
	{
		super(context);
		this.helper = new DocumentRepository(context);
		this.source = source;
		this.documents = documents;
		items = new ArrayList();
		indexes = new ArrayList();
	}
	
	@Override
	public int getCount()
	{
		return (documents == null) ? 0 : documents.size();
	}

	public Object getItem(int position)
	{
		return (documents == null) ? null : documents.get(position);
	}
	
	@Override
	public DocumentInfo getInfo(int position)
	{
		return (cache != null && cache.containsKey(Integer.valueOf(position)))?
			cache.get(Integer.valueOf(position)) : null;
	}
	
	@SuppressWarnings("unchecked")
	public void setData(ArrayList documents, ArrayList items, ArrayList indexes)
	{
		try
		{
			// The caller's lists are kept as they are, not copied, and the adapter is then marked
			// loaded.
			this.documents = documents;
			this.items = items;
			this.indexes = indexes;
			this.loaded = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean setResult(int index, BackgroundImage bitmap)
	{
		// The DocumentInfo for this position is looked up again before the bitmap result goes to
		// the superclass, so getInfo then returns a fresh record.
		cacheDocument(index, helper.findDocument(this.getNoteId(index)));
		return super.setResult(index, bitmap);
	}
		
	@Override
	@SuppressWarnings("unchecked")
	public Page getDocument(int index)
	{
		return ((Page)getItem(index));
	}
		
	@Override
	public void release()
	{
		super.release();
		helper = null;
		source = null;
		if( items != null )
			items.clear();
		items = null;
		if( documents != null )
			documents.clear();
		documents = null;
		if( indexes != null )
			indexes.clear();
		indexes = null;
		if( cache != null )
			cache.clear();
		cache = null;
	}
	
	@Override
	public Document2 getExtra(int index)
	{
		Document2 item = null;
		// Gives null for a negative position, an empty items list or a position past the end of
		// indexes; otherwise indexes maps the position to an items slot, e.g. with indexes [2, 0],
		// position 0 returns items.get(2).
		if( index >= 0 && items.size() > 0 && indexes.size() > index)
		{
			Integer idx = (Integer)indexes.get(index);
			item = ((Document2)items.get(idx));
		}
		return item;
	}
		
	@Override
	public long getNoteId(int index)
	{
		Page document = (Page)getItem(index);
		// With no page at the position the id is 0, and that 0 is what load then passes to
		// findDocument.
		return (document == null) ? 0 : document.getPageAddress();
	}
	
	/**
	 * Loads the page at the position like load(), once the received file is known to be there.
	 */
	public boolean hasPage(int index) throws FileNotFoundException
	{
		if( source != null && !new File(source.filePath).exists() )
			throw new FileNotFoundException(source.filePath);
		return load(index);
	}

	public boolean isLoaded()
	{
		return loaded;
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}

	public void cancelLoading()
	{
		cancelled = true;
	}

	@Override
	public boolean isTemporary(int index)
	{
		return false;
	}

	/**
	 * Only documents is replaced, read again from the source file path, and the adapter counts as
	 * loaded. items and indexes are left as they are.
	 */
	public void reload()
	{
		OutBoxData pgcRoot = new OutBoxData();
		documents = pgcRoot.loadItems(source.filePath);
		loaded = true;
	}
	
	@Override
	public boolean load(int index)
	{
		try
		{
			boolean result = false;
			// When hasItemList reports the position, it counts as loaded with no repository lookup
			// and no superclass load.
			if( this.hasItemList(index) )
				result = true;
			else
			{
				cacheDocument(index, helper.findDocument(this.getNoteId(index)));
				result = super.load(index);
			}
			return result;
		}
		catch( Exception e )
		{
			throw e;
		}
	}
	
	private void cacheDocument(int index, DocumentInfo document)
	{
		if( document != null )
		{
			if( cache == null )
				cache = new HashMap<Integer, DocumentInfo>();
			// Any old entry is removed first; a null lookup never reaches here, so the previous
			// entry stays in place.
			if( cache.containsKey(index) )
				cache.remove(index);
			cache.put(index, document);
		}
	}
}
