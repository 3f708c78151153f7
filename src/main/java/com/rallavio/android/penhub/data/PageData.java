package com.rallavio.android.penhub.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.rallavio.android.database.Record;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.ui.DocumentViewHelper;
import com.rallavio.android.ui2.BitmapUtils;
import com.minobex.document.ArchiveDocument;

import java.io.File;
import java.util.Date;

public final class PageData
  implements Record, Thumbnailable
{
  public int count;
  public Date createdDate;
  public String filePath;
  public FileKind kind;
  public Date modifiedDate;
  public int number;
  public String subtitle;
  public String thumbPath;
  public String title;
  public long timestamp;
  public int index;

  /**
   * Returns null without a notebook or with a non-positive id. Backup paths use backupDir, others
   * use inboxDir; a null document gives "Unknown" in place of the id. E.g. folder "A", doc 3,
   * id 42 -> inboxDir/A/3/42.xds.
   */
  public static String buildDataPath(Notebook paramNotebook, Document2 paramDocumentInfo, long paramLong, boolean paramBoolean)
  {
    if ((paramNotebook == null) || (0L >= paramLong))
      return null;
    if (paramBoolean && (paramDocumentInfo == null))
      return String.format("%s/%s/Unknown/%d.xds", new Object[] { AppPaths.backupDir, paramNotebook.folderName, Long.valueOf(paramLong) });
    if (paramBoolean)
      return String.format("%s/%s/%d/%d.xds", new Object[] { AppPaths.backupDir, paramNotebook.folderName, Integer.valueOf(paramDocumentInfo.id), Long.valueOf(paramLong) });
    if (paramDocumentInfo == null)
      return String.format("%s/%s/Unknown/%d.xds", new Object[] { AppPaths.inboxDir, paramNotebook.folderName, Long.valueOf(paramLong) });
    return String.format("%s/%s/%d/%d.xds", new Object[] { AppPaths.inboxDir, paramNotebook.folderName, Integer.valueOf(paramDocumentInfo.id), Long.valueOf(paramLong) });
  }

  /**
   * Uses the same inbox layout as buildDataPath but ends in .png.
   */
  public static String buildPreviewPath(Notebook paramNotebook, Document2 paramDocumentInfo, long paramLong)
  {
    if (paramDocumentInfo == null)
      return String.format("%s/%s/Unknown/%d.png", new Object[] { AppPaths.inboxDir, paramNotebook.folderName, Long.valueOf(paramLong) });
    return String.format("%s/%s/%d/%d.png", new Object[] { AppPaths.inboxDir, paramNotebook.folderName, Integer.valueOf(paramDocumentInfo.id), Long.valueOf(paramLong) });
  }

  @Override
  public final Bitmap createThumbnail(Context paramContext)
  {
    Bitmap localBitmap = null;
    File localFile = new File(getTitle());
    // The cache is reused when it is at least as new as modifiedDate, or createdDate when
    // modifiedDate is null.
    if (localFile.exists())
    {
      Date localDate = new Date(localFile.lastModified());
      if ((this.modifiedDate != null) && (this.modifiedDate.compareTo(localDate) <= 0))
        return BitmapUtils.loadBitmap(localFile);
      if ((this.modifiedDate == null) && (this.createdDate.compareTo(localDate) <= 0))
        return BitmapUtils.loadBitmap(localFile);
    }
    if (new File(this.filePath).exists())
    {
      Log.d("PageData", "[THUMBNAIL] getThumbImage() - try to make the thumb file from page preview image");
      // The preview sits beside the data file, e.g. dir/42.xds -> dir/42.png.
      this.thumbPath = this.filePath.substring(0, this.filePath.lastIndexOf('.')) + ".png";
      Bitmap localBitmap1 = DocumentViewHelper.makeThumbnail(this.thumbPath);
      if (localBitmap1 == null)
      {
        // With no preview yet, the page is rendered at display size, saved as the preview, and the
        // thumbnail is made from it.
        ArchiveDocument localArchiveDocument = ArchiveDocument.loadFromPath2(this.filePath);
        this.thumbPath = this.filePath.substring(0, this.filePath.lastIndexOf('.')) + ".png";
        Display localDisplay = ((WindowManager)paramContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Bitmap localBitmap2 = DocumentViewHelper.renderPageWithBackground(paramContext, localArchiveDocument, localDisplay.getWidth(), localDisplay.getHeight(), true);
        if ((localBitmap2 == null) || (!BitmapUtils.saveBitmapAsPng(localBitmap2, this.thumbPath)))
          this.thumbPath = null;
        // thumbPath is null here when rendering or saving failed.
        if (this.thumbPath != null)
        {
          localBitmap1 = DocumentViewHelper.makeThumbnail(this.thumbPath);
          if (localBitmap1 == null)
            return localBitmap;
        }
        // Reached only when rendering or saving failed; localBitmap1 stays null, so the method
        // returns null.
        Log.d("PageData", "[THUMBNAIL] getThumbImage() - failed to make thumb file from page preview image");
      }
      if (localBitmap1 != null)
      {
        Log.d("PageData", "[THUMBNAIL] bmp size for thumnail - width: " + localBitmap1.getWidth() + " heigth: " + localBitmap1.getHeight());
        // Cached under getTitle() for later calls.
        BitmapUtils.saveBitmapAsPng(localBitmap1, getTitle());
        localBitmap = localBitmap1;
      }
    }
    return localBitmap;
  }

  @Override
  public final String getTitle()
  {
    // The cache file name is keyed by index only.
    return String.format("%s/%s_%d.png", new Object[] { AppPaths.cacheDir, "PageData", Integer.valueOf(this.index) });
  }

  // Renders the page to a PNG next to the data file and returns its path, or null on failure.
  public final String createPreviewImage(Context paramContext, int paramWidth, int paramHeight)
  {
    Bitmap localBitmap = DocumentViewHelper.renderPageWithBackground(paramContext, ArchiveDocument.loadFromPath2(this.filePath), paramWidth, paramHeight, true);
    if (localBitmap != null)
    {
      this.thumbPath = this.filePath.substring(0, this.filePath.lastIndexOf('.')) + ".png";
      if (BitmapUtils.saveBitmapAsPng(localBitmap, this.thumbPath))
        return this.thumbPath;
    }
    return null;
  }

  public final File getShareFile(Context paramContext)
  {
    // Rendered once at 1024x1450. It is reused while the file exists, even if the page changes
    // later.
    String str = String.format("%s/%s_%d.png", new Object[] { AppPaths.cacheDir, "Share_PageData", Integer.valueOf(this.index) });
    File localFile = new File(str);
    if (!localFile.exists())
    {
      // The background is included only when count > 0.
      Bitmap localBitmap = DocumentViewHelper.renderPageWithBackground(paramContext, ArchiveDocument.loadFromPath2(this.filePath), 1024, 1450, this.count > 0);
      if ((localBitmap == null) || (!BitmapUtils.saveBitmapAsPng(localBitmap, str)))
        localFile = null;
    }
    return localFile;
  }
}
