/*
 * Describes one stored page file and produces PNG images of it: a thumbnail cached under cacheDir
 * by index, a preview PNG beside the page file, and a share image. Static helpers build the .xds
 * data path and .png preview path from notebook folder, document id and page address. Rendering
 * loads the page with ArchiveDocument.loadFromPath2 and draws it through DocumentViewHelper.
 * createThumbnail and createPreviewImage both write the preview path they use into thumbPath.
 */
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
  /**
   * Overwritten by createThumbnail and createPreviewImage with the .png beside filePath;
   * createThumbnail sets it to null when rendering or saving fails.
   */
  public String thumbPath;
  public String title;
  public long timestamp;
  /**
   * Keys the cached thumbnail and share image file names.
   */
  public int index;

  /**
   * Returns null without a notebook or with a non-positive id. Backup paths use backupDir, others
   * use inboxDir; a null document gives "Unknown" in place of the id. E.g. folder "A", doc 3,
   * id 42 -> inboxDir/A/3/42.xds.
   */
  public static String buildDataPath(Notebook notebook, Document2 document, long pageAddress, boolean backup)
  {
    if ((notebook == null) || (0L >= pageAddress))
      return null;
    if (backup && (document == null))
      return String.format("%s/%s/Unknown/%d.xds", new Object[] { AppPaths.backupDir, notebook.folderName, Long.valueOf(pageAddress) });
    if (backup)
      return String.format("%s/%s/%d/%d.xds", new Object[] { AppPaths.backupDir, notebook.folderName, Integer.valueOf(document.id), Long.valueOf(pageAddress) });
    if (document == null)
      return String.format("%s/%s/Unknown/%d.xds", new Object[] { AppPaths.inboxDir, notebook.folderName, Long.valueOf(pageAddress) });
    return String.format("%s/%s/%d/%d.xds", new Object[] { AppPaths.inboxDir, notebook.folderName, Integer.valueOf(document.id), Long.valueOf(pageAddress) });
  }

  /**
   * Unlike buildDataPath it accepts any address and has no backup branch; notebook is read
   * directly, so it must be non-null.
   */
  public static String buildPreviewPath(Notebook notebook, Document2 document, long pageAddress)
  {
    if (document == null)
      return String.format("%s/%s/Unknown/%d.png", new Object[] { AppPaths.inboxDir, notebook.folderName, Long.valueOf(pageAddress) });
    return String.format("%s/%s/%d/%d.png", new Object[] { AppPaths.inboxDir, notebook.folderName, Integer.valueOf(document.id), Long.valueOf(pageAddress) });
  }

  /**
   * Reuses the cached thumbnail when it is at least as new as modifiedDate, or as createdDate when
   * modifiedDate is null; otherwise makes one from the preview PNG beside filePath, rendering and
   * saving that preview first if no thumbnail comes from it. Returns null when filePath does not
   * exist or every attempt fails.
   */
  @Override
  public final Bitmap createThumbnail(Context context)
  {
    Bitmap result = null;
    File cacheFile = new File(getTitle());
    if (cacheFile.exists())
    {
      Date cacheDate = new Date(cacheFile.lastModified());
      if ((this.modifiedDate != null) && (this.modifiedDate.compareTo(cacheDate) <= 0))
        return BitmapUtils.loadBitmap(cacheFile);
      if ((this.modifiedDate == null) && (this.createdDate.compareTo(cacheDate) <= 0))
        return BitmapUtils.loadBitmap(cacheFile);
    }
    if (new File(this.filePath).exists())
    {
      Log.d("PageData", "[THUMBNAIL] getThumbImage() - try to make the thumb file from page preview image");
      // Swaps the extension for .png, e.g. inbox/A/3/42.xds gives inbox/A/3/42.png; filePath must
      // contain a dot, or substring(0, -1) throws.
      this.thumbPath = this.filePath.substring(0, this.filePath.lastIndexOf('.')) + ".png";
      Bitmap thumbnail = DocumentViewHelper.makeThumbnail(this.thumbPath);
      if (thumbnail == null)
      {
        ArchiveDocument document = ArchiveDocument.loadFromPath2(this.filePath);
        this.thumbPath = this.filePath.substring(0, this.filePath.lastIndexOf('.')) + ".png";
        // The preview is rendered at the default display's full width and height.
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Bitmap preview = DocumentViewHelper.renderPageWithBackground(context, document, display.getWidth(), display.getHeight(), true);
        // A failed render or save clears thumbPath, so the second makeThumbnail attempt is
        // skipped.
        if ((preview == null) || (!BitmapUtils.saveBitmapAsPng(preview, this.thumbPath)))
          this.thumbPath = null;
        if (this.thumbPath != null)
        {
          thumbnail = DocumentViewHelper.makeThumbnail(this.thumbPath);
          // No thumbnail from the freshly saved preview returns null, leaving that preview file in
          // place.
          if (thumbnail == null)
            return result;
        }
        // Reached only when rendering or saving failed; thumbnail stays null, so the method
        // returns null.
        Log.d("PageData", "[THUMBNAIL] getThumbImage() - failed to make thumb file from page preview image");
      }
      if (thumbnail != null)
      {
        Log.d("PageData", "[THUMBNAIL] bmp size for thumnail - width: " + thumbnail.getWidth() + " heigth: " + thumbnail.getHeight());
        // Each new thumbnail is saved to the cache path so later calls can reuse it; the save
        // result is ignored.
        BitmapUtils.saveBitmapAsPng(thumbnail, getTitle());
        result = thumbnail;
      }
    }
    return result;
  }

  @Override
  public final String getTitle()
  {
    // E.g. index 7 gives cacheDir/PageData_7.png.
    return String.format("%s/%s_%d.png", new Object[] { AppPaths.cacheDir, "PageData", Integer.valueOf(this.index) });
  }

  // Renders the page to a PNG next to the data file and returns its path, or null on failure.
  public final String createPreviewImage(Context context, int width, int height)
  {
    Bitmap bitmap = DocumentViewHelper.renderPageWithBackground(context, ArchiveDocument.loadFromPath2(this.filePath), width, height, true);
    if (bitmap != null)
    {
      // thumbPath is set before saving, so it keeps the .png path even when the save fails and
      // null is returned.
      this.thumbPath = this.filePath.substring(0, this.filePath.lastIndexOf('.')) + ".png";
      if (BitmapUtils.saveBitmapAsPng(bitmap, this.thumbPath))
        return this.thumbPath;
    }
    return null;
  }

  /**
   * Returns a share PNG cached at cacheDir/Share_PageData_<index>.png; an existing file is
   * returned with no date check, so it is not re-rendered after the page changes. Otherwise the
   * page is rendered at 1024 by 1450, the last flag true only when count is positive, and null is
   * returned if rendering or saving fails.
   */
  public final File getShareFile(Context context)
  {
    String sharePath = String.format("%s/%s_%d.png", new Object[] { AppPaths.cacheDir, "Share_PageData", Integer.valueOf(this.index) });
    File shareFile = new File(sharePath);
    if (!shareFile.exists())
    {
      Bitmap bitmap = DocumentViewHelper.renderPageWithBackground(context, ArchiveDocument.loadFromPath2(this.filePath), 1024, 1450, this.count > 0);
      if ((bitmap == null) || (!BitmapUtils.saveBitmapAsPng(bitmap, sharePath)))
        shareFile = null;
    }
    return shareFile;
  }
}
