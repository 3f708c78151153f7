/*
 * Loads image files into bitmaps scaled toward a width limit, saves bitmaps as PNG files, and
 * builds preset Paint objects. The public loaders cap the requested width at 1440 and pass it to
 * decodeBitmap. decodeBitmap reads the image dimensions first, picks a sample size from the ratio
 * of real width to target width, then decodes the pixels. After an OutOfMemoryError it retries
 * with a larger sample size. The paint and save helpers share no state with the loaders.
 */
package com.rallavio.android.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.util.Log;

import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.CrashReporter;
import com.minobex.util.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helper functions.
 */
public final class BitmapUtils {

    /** The instance. */
    private static BitmapUtils cachedInstance = null;

    /** The cached bitmap. */
    static Bitmap cachedBitmap = null;

    /**
     * Gets the bitmap.
     * 
     * @param f the f
     * 
     * @return the bitmap
     */
    public static Bitmap loadBitmap(File f) {
        // Uses the fixed 1440 limit and -1, which tells decodeBitmap to choose the sample size
        // from the file's width.
        return decodeBitmap(f, 1440, -1, AppPaths.bitmapConfig);
    }

    /**
     * Gets the bitmap.
     * 
     * @param f the f
     * @param width the width
     * 
     * @return the bitmap
     */
    public static Bitmap loadBitmapScaled(File f, int width) {
        return loadBitmapWithConfig(f, width, AppPaths.bitmapConfig);
    }

    /**
     * Decode bitmap.
     */
    private static Bitmap decodeBitmap(File sourceFile, int targetWidth, int sampleSize,
            Bitmap.Config config) {
        Bitmap resultBitmap = null;
        // A null file skips the loop, logs, and returns null. For a non-null file the loop is left
        // only through a return, and it repeats only after an OutOfMemoryError.
        while (sourceFile != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inPreferredConfig = config;
                // The first pass decodes bounds only, so outWidth is filled in without allocating
                // any pixels.
                options.inJustDecodeBounds = true;
                FileInputStream boundsStream = new FileInputStream(sourceFile);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                } finally {
                    boundsStream.close();
                }
                // Worked example with a target of 1440: an outWidth of 4000 gives a scale of 2.78,
                // and an outWidth of 2000 gives 1.39. A target of 0 makes the float scale
                // infinite.
                float scale = (float)options.outWidth / targetWidth;
                if (-1 == sampleSize) {
                    // For 4000 wide, ceil(2.78)=3 fails this test, so the sample size is
                    // round(2.78)=3. For 2000 wide, ceil(1.39)=2 also fails it, but round(1.39)=1,
                    // so that image still decodes at full size.
                    if (Math.ceil(scale) < 2) {
                        options.inSampleSize = 1;
                    } else {
                        options.inSampleSize = Math.round(scale);
                    }
                } else {
                    // After an OutOfMemoryError the caller's -1 has become 0, then 1, 2 and so on,
                    // so each retry uses this explicit value instead of the computed one.
                    options.inSampleSize = sampleSize;
                }
                String debugMessage = 
                        " ..... MAX WIDTH: " + targetWidth + " CUT+WITDH: " + options.outWidth
                                + " IAMGE_SCALE: " + scale + " SAMPLE_SIZE: " + options.inSampleSize
                                + "\n";
                // The second pass decodes the pixels from a fresh stream, because the first stream
                // was consumed and closed.
                options.inJustDecodeBounds = false;
                FileInputStream pixelStream = new FileInputStream(sourceFile);
                try {
                    resultBitmap = BitmapFactory.decodeStream(pixelStream, null, options);
                } finally {
                    pixelStream.close();
                }
                return resultBitmap;
            } catch (OutOfMemoryError e) {
                // Retries run through -1, 0, 1 and up to 6, for at most eight decode attempts. An
                // OutOfMemoryError at 6 gives up and returns null. Before each retry, System.gc
                // asks the VM to free memory.
                if (sampleSize != 6) {
                    System.gc();
                    Log.e("ImageHelper", "[GetBitmap] #### ERROR ---- GetBitmap OutOfMemoryError"
                            + " Retry, inSampleSize : " + sampleSize);
                    sampleSize++;
                } else {
                    return resultBitmap;
                }
            } catch (Exception e) {
                // Any other failure, including a missing file, is logged and returns null without
                // a retry.
                e.printStackTrace();
                CrashReporter.writeStacktrace(e);
                return resultBitmap;
            }
        }
        Log.e("ImageHelper", "[GetBitmap] GetBitmap() - f is null - return");
        return resultBitmap;
    }

    /**
     * Gets the bitmap.
     * 
     * @param f the f
     * @param width the width
     * 
     * @return the bitmap
     */
    public static Bitmap loadBitmapWithConfig(File f, int width, Bitmap.Config bitmapConfig) {
        // Widths above 1440 are clamped, so a request for 2000 decodes as if 1440 had been asked.
        if (width > 1440) {
            width = 1440;
        }
        return decodeBitmap(f, width, -1, bitmapConfig);
    }

    /**
     * Creates the basic paint.
     * 
     * @return the paint
     */
    public static Paint createBasicPaint() {
        // Sets only anti-aliasing and dithering; style, color and stroke width keep the Paint
        // defaults.
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        return paint;
    }

    public static boolean saveBitmapAsPng(Bitmap bitmap, String filePath) {
        boolean success = true;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole PNG is encoded into memory before the file is touched. Quality 0 has no
        // effect, because PNG is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapData = bos.toByteArray();

        File file = new File(filePath);
        // Any existing file is deleted first, so the new bytes replace it.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bitmapData);
            fileOutputStream.flush();
            // The stream is closed here on success. The finally block closes it again and swallows
            // any IOException from that second close.
            fileOutputStream.close();

            ErrorReporter.logDebug();

        } catch (IOException e) {
            ErrorReporter.logError();
            // Only an IOException from opening or writing the file returns false; every other path
            // returns true.
            success = false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return success;
    }

    /**
     * Creates the stroke paint.
     * 
     * @return the paint
     */
    public static Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1f);
        // CornerPathEffect rounds sharp path corners with a radius of 10, drawn as a 1-pixel black
        // stroke with round joins and caps.
        paint.setPathEffect(new CornerPathEffect(10f));
        paint.setColor(Color.BLACK);
        return paint;
    }
}
