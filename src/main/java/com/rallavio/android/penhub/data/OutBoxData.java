/*
 * Describes one outbox file and builds a cached PNG thumbnail of its first page. Pages come either
 * from a .pba archive, loaded on a DocumentManager thread and then collected, or from a .tgc or
 * .pgc file read page by page in loadItems. The cache file is keyed only by index, so entries
 * sharing an index share one thumbnail. loadFromDocument separately flattens a loaded Dnt into
 * pages. cancel() sets a flag that loadItems polls; nothing clears it, so every later loadItems
 * call on the same object returns null.
 */
package com.rallavio.android.penhub.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.rallavio.android.database.Record;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.DocumentLoadThread;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.ui.DocumentViewHelper;
import com.rallavio.android.ui2.BitmapUtils;
import com.minobex.document.Dnt;
import com.minobex.document.Document2;
import com.minobex.document.DocumentSource;
import com.minobex.document.model.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public final class OutBoxData
  implements Record, Thumbnailable
{
  public int count;

  // Set by cancel() to stop loadItems().
  private boolean cancelled = false;
  public Date createdDate;
  public String fileName;
  public String filePath;
  public int index;
  public Date modifiedDate;
  public long offset;
  public long position;
  public boolean selected;
  public long size;
  public String tag;

  /**
   * Flattens every page of every section into one list in section order. When non-null, the
   * optional lists receive each section, the section index of each page (parallel to the result),
   * and each page's audio entries. E.g. sections with 2 and 1 pages give 3 pages and indices [0,
   * 0, 1]. A null Dnt, section or page, or zero pages in total, throws an Exception rethrown
   * unchecked; the optional lists may already hold partial data then.
   */
  public static ArrayList<Page> loadFromDocument(Dnt paramDnt, ArrayList<Document2> paramArrayList, ArrayList<Integer> paramArrayList1, ArrayList paramArrayList2)
  {
    try
    {
      if (paramDnt == null)
        throw new Exception("ERROR : Load OutBox Data (-2)");
      ArrayList<Page> localArrayList = new ArrayList<Page>();
      for (int i = 0; i < paramDnt.getSectionCount(); i++)
      {
        Document2 localDocument2 = paramDnt.getSection(i);
        if (localDocument2 == null)
          throw new Exception("ERROR : Load OutBox Data (-21)");
        for (int j = 0; j < localDocument2.getPageCount(); j++)
        {
          Page localPage = localDocument2.getPageAt(j);
          if (localPage == null)
            throw new Exception("ERROR : Load OutBox Data (-22)");
          if ((paramArrayList2 != null) && (localPage.audioList != null))
            paramArrayList2.addAll(localPage.audioList);
          localArrayList.add(localPage);
          if (paramArrayList1 != null)
            paramArrayList1.add(Integer.valueOf(i));
        }
        if (paramArrayList != null)
          paramArrayList.add(localDocument2);
      }
      if (localArrayList.size() <= 0)
        throw new Exception("ERROR : Load OutBox Data (-3");
      return localArrayList;
    }
    catch (Throwable localThrowable)
    {
      // sneakyThrow itself throws the original throwable unwrapped; this throw only satisfies the
      // compiler.
      throw OutBoxData.<RuntimeException>sneakyThrow(localThrowable);
    }
  }

  /**
   * Returns the cached thumbnail when usable, otherwise renders page 0 and caches it; null when
   * filePath does not exist or loading fails.
   */
  @Override
  public final Bitmap createThumbnail(Context paramContext)
  {
    File localFile1 = new File(getTitle());
    if (localFile1.exists())
    {
      // Cache reuse: always for .pba file names, otherwise when the cache is at least as new as
      // modifiedDate, or as createdDate if modifiedDate is null, or when createdDate is in the
      // future; createdDate must be non-null on those paths.
      if (this.fileName.endsWith(".pba"))
        return BitmapUtils.loadBitmap(localFile1);
      Date localDate = new Date(localFile1.lastModified());
      if ((this.modifiedDate != null) && (this.modifiedDate.compareTo(localDate) <= 0))
        return BitmapUtils.loadBitmap(localFile1);
      if ((this.modifiedDate == null) && (this.createdDate.compareTo(localDate) <= 0))
        return BitmapUtils.loadBitmap(localFile1);
      if (this.createdDate.compareTo(new Date()) >= 0)
        return BitmapUtils.loadBitmap(localFile1);
    }
    Bitmap localBitmap;
    if (!new File(this.filePath).exists())
    {
      localBitmap = null;
    }
    else
    {
      Document2 localDocument2;
      Page localPage;
      try
      {
        ArrayList<Page> localArrayList;
        if (this.filePath.endsWith(".pba"))
        {
          Dnt localDnt = new Dnt();
          // join blocks the caller until the load thread ends, so collectResults reads finished
          // results; an InterruptedException lands in the catch and returns null.
          DocumentLoadThread localDocumentLoadThread = DocumentManager.getInstance(paramContext).startLoading(localDnt, this.filePath, AppPaths.cacheDir);
          localDocumentLoadThread.join();
          ArrayList<Document2> localArrayList1 = new ArrayList<Document2>();
          localArrayList = localDocumentLoadThread.collectResults(localArrayList1, null, null);
          // Only the first collected section is passed to the renderer; the loadItems path passes
          // null.
          if (localArrayList1.size() > 0)
            localDocument2 = localArrayList1.get(0);
          else
            localDocument2 = null;
        }
        else
        {
          localArrayList = loadItems(this.filePath);
          localDocument2 = null;
        }
        // An empty result throws IndexOutOfBoundsException and a null one NullPointerException,
        // both caught below and turned into a null return.
        localPage = localArrayList.get(0);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        return null;
      }
      localBitmap = DocumentViewHelper.renderPageFromDocument(paramContext, localDocument2, localPage);
      // The save result is ignored, so the bitmap is returned even when writing the cache fails.
      if (localBitmap != null)
        BitmapUtils.saveBitmapAsPng(localBitmap, getTitle());
      else
        localBitmap = null;
    }
    return localBitmap;
  }

  /**
   * Drops the last four characters, e.g. "note.pgc" gives "note"; names shorter than four
   * characters throw StringIndexOutOfBoundsException.
   */
  public final String getBaseName()
  {
    return this.fileName.substring(0, -4 + this.fileName.length());
  }

  @Override
  public final String getTitle()
  {
    // E.g. index 5 gives cacheDir/OutBoxData_5.png.
    return String.format("%s/%s_%d.png", new Object[] { AppPaths.cacheDir, "OutBoxData", Integer.valueOf(this.index) });
  }

  /**
   * Reads all pages of a .tgc or .pgc file in order; other extensions return null. Cancellation is
   * checked before opening, after opening and before each page, and returns null rather than
   * throwing. A null source or zero pages throws an Exception rethrown unchecked.
   */
  public final ArrayList<Page> loadItems(String paramString)
  {
    try
    {
      if ((!paramString.endsWith(".tgc")) && (!paramString.endsWith(".pgc")))
        return null;
      ArrayList<Page> localArrayList = new ArrayList<Page>();
      if (this.cancelled)
        return null;
      DocumentSource localDocumentSource = DocumentSource.open(new File(paramString));
      if (localDocumentSource == null)
        throw new Exception("ERROR : Load OutBox Data (-1)");
      if (this.cancelled)
        return null;
      for (int i = 0; i < localDocumentSource.pageCount(); i++)
      {
        if (this.cancelled)
          return null;
        localArrayList.add(localDocumentSource.getPage(i));
      }
      if (localArrayList.size() <= 0)
        throw new Exception("ERROR : Load OutBox Data (-3");
      return localArrayList;
    }
    catch (Throwable localThrowable)
    {
      throw OutBoxData.<RuntimeException>sneakyThrow(localThrowable);
    }
  }

  /**
   * Only loadItems reads the flag; the .pba loading path in createThumbnail does not check it.
   */
  public final void cancel()
  {
    this.cancelled = true;
  }

  // Rethrows any throwable without declaring checked exceptions.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable) throws T
  {
    throw (T) paramThrowable;
  }
}
