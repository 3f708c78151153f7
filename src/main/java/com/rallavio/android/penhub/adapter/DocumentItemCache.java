/*
 * Item cache over a list of PageData entries that all share one DocumentInfo. getDocument lazily
 * loads each entry's file as an ArchiveDocument and keeps it in cachedDocs by position;
 * BaseItemCache.load then takes strokes and background from that page. The note id and temporary
 * flag come from the entry's timestamp and kind. It also builds page labels and maps a PageData
 * index back to a list position.
 */
package com.rallavio.android.penhub.adapter;

import android.content.Context;

import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.FileKind;
import com.rallavio.android.penhub.data.PageData;
import com.minobex.document.ArchiveDocument;
import com.minobex.document.Document2;
import com.minobex.document.model.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class DocumentItemCache extends BaseItemCache
{
	private DocumentInfo noteInfo = null;
	private ArrayList documents = null;

	/**
	 * Position to loaded Page; entries stay until removeCached or release.
	 */
	private HashMap cachedDocs = null;

	public DocumentItemCache(Context context, DocumentInfo info, ArrayList documents)
	{
		super(context);

		this.noteInfo = info;
		this.documents = documents;
	}

	@Override
	public final int getCount()
	{
		return (documents == null ? 0 : documents.size());
	}

	@Override
	public final DocumentInfo getInfo(int position)
	{
		return noteInfo;
	}

	/**
	 * Keeps only the first page given for a position; a later page still goes to the base class
	 * but does not replace the one cached here.
	 */
	@Override
	public final void setDocument(int position, Page document)
	{
		if (cachedDocs == null)
			cachedDocs = new HashMap();
		if (!cachedDocs.containsKey(position))
			cachedDocs.put(position, document);

		super.setDocument(position, document);
	}

	/**
	 * Returns null when there is no entry, the file is unreadable, or ArchiveDocument.load fails.
	 * Failures are not cached, so a later call tries again.
	 */
	@Override
	public final Page getDocument(int position)
	{
		if (cachedDocs == null)
			cachedDocs = new HashMap();

		Page result = null;
		if (cachedDocs.containsKey(position))
			result = (Page) cachedDocs.get(position);
		else
		{
			PageData data = (PageData) this.getDocumentItem(position);
			if (data == null)
				return null;
			File file = new File(data.filePath);
			if (file.canRead() == false)
				return null;
			ArchiveDocument document = new ArchiveDocument();
			if (document.load(data.filePath))
			{
				result = document;
				cachedDocs.put(position, result);
			}
		}

		return result;
	}

	/**
	 * Also clears the documents list the caller passed in, so that list is empty afterwards.
	 */
	@Override
	public final void release()
	{
		if (cachedDocs != null)
			cachedDocs.clear();
		cachedDocs = null;

		if (documents != null)
			documents.clear();
		documents = null;

		super.release();
	}

	@Override
	public final Document2 getExtra(int position)
	{
		return null;
	}

	@Override
	public final long getNoteId(int position)
	{
		// Requires a non-null documents list, since getDocumentItem returns null otherwise and the
		// field access throws.
		PageData data = (PageData) this.getDocumentItem(position);
		return data.timestamp;
	}

	@Override
	public final boolean isTemporary(int position)
	{
		PageData data = (PageData) this.getDocumentItem(position);
		return data.kind == FileKind.Temporary;
	}

	public final Object getDocumentItem(int position)
	{
		if (documents != null)
			return this.documents.get(position);
		return null;
	}

	/**
	 * Without note info, position 2 of 5 gives "[3/5]". With note info it looks up the page by the
	 * entry's timestamp and prints its height field, for example "[P7]" for height 7. It returns
	 * an empty label when the position is past the end or no page matches.
	 */
	public final String getPageLabel(int position)
	{
		String label = "";
		if (noteInfo == null)
			label = String.format("[%d/%d]", position + 1, this.getCount());
		else
		{
			if ((this.getCount() - 1) >= position)
			{
				PageData pageData = (PageData) this.getDocumentItem(position);
				com.rallavio.android.penhub.data.Page page = noteInfo.getPage(pageData.timestamp);
				if (page != null)
					label = String.format("[P%d]", page.height);
			}
		}
		return label;
	}

	/**
	 * Returns the list position whose PageData index equals documentIndex, -2 when no entry
	 * matches and -1 when the list is null. Example: entries with indexes 5, 8 and 9 and
	 * documentIndex 8 give 1.
	 */
	public final int indexOfDocument(int documentIndex)
	{
		if (documents != null)
		{
			int result = 0;
			for (Object documentItem : documents)
			{
				PageData data = (PageData) documentItem;
				if (data.index == documentIndex)
					return result;
				result++;
			}
			return -2;
		}
		return -1;
	}

	/**
	 * Also drops the position's strokes, so the next load rebuilds them from a fresh page; does
	 * nothing if no page is cached for the position.
	 */
	public final void removeCached(int position)
	{
		if (cachedDocs == null)
			return;
		if (cachedDocs.containsKey(position))
		{
			cachedDocs.remove(position);
			this.removeItemList(position);
		}
	}
}
