/*
 * Repaints the background of two canvases, a main one and an overlay, given through setCanvases.
 * The image file comes from setBackgroundSource and is reloaded, drawn and recycled on each
 * repaint. Both repaint methods run under one lock and print any exception instead of throwing it,
 * including the one raised when they run without canvases.
 */
package com.rallavio.android.penhub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.ui2.BitmapUtils;
import com.minobex.util.ErrorReporter;
import com.minobex.util.Stopwatch;

import java.io.File;

public final class DrawingImageHandler {
	private Object lock = new Object();

	private Canvas canvas;
	private BackgroundImage background;
	private Paint paint;
	private Canvas overlayCanvas;
	private Bitmap.Config config;
	
	public DrawingImageHandler(Bitmap.Config config) {
		super();
		this.config = config;
		this.background = null;
		this.paint = BitmapUtils.createBasicPaint();
	}

	// 배경 그림처리
	private void drawBackground(Canvas c, RectF srcf, Bitmap image) {
		// Gray covers the whole canvas first, so the area outside the rectangle stays gray; the
		// image is stretched into it, or the rectangle is filled white.
		if (c == null) {
			return;
		}

		// 배경 초기화
		c.drawColor(AppPaths.colorGray);

		if (image != null && !image.isRecycled()) {
			Rect srcr = new Rect(0, 0, image.getWidth(), image.getHeight());
			c.drawBitmap(image, srcr, srcf, paint);
		} else {
			// 배경 그림이 없으면 white로 채운다
			Paint cp = BitmapUtils.createBasicPaint();
			cp.setColor(Color.WHITE);
			cp.setStyle(Paint.Style.FILL);
			c.drawRect(srcf, cp);
		}
	}
	
	// 배경 그림을 로드한다.
	private Bitmap loadBackground(RectF rf) {
		// Loads a fresh bitmap at the rectangle's width on every call; the caller recycles it.
		BackgroundImage background = this.background;
		Bitmap image;
		if (background != null && !TextUtils.isEmpty(background.filePath)) {
			File file = new File(background.filePath);
			if (file.exists()) {
				Log.d("DrawingImageHandler", "[BACKIMG] #### Source file: " + file + "dstf.width: " + rf.width());
			}
			image = BitmapUtils.loadBitmapWithConfig(file, (int) rf.width(), config);
		} else {
			image = null;
		}

		return image;
	}


	/**
	 * Clears the canvases too, so setCanvases is needed again before any repaint.
	 */
	public void reset() {
		canvas = null;
		overlayCanvas = null;
		background = null;
	}

	// 특정부분 업데이트 영역
	// clp는 갱신할 부분, dstf는 배경 그림을 그릴 영역
	public void repaintRegion(float lastxm, float lastym, float lineWidth, RectF clp, RectF dstf) {
		try {
			synchronized (lock) {
				Stopwatch stopWatch = new Stopwatch();
				stopWatch.start();
				
				RectF clipRect = new RectF(clp);
				// With lineWidth 2 the margin is 30, turning (100,100,120,110) into
				// (70,70,150,140) before the offset.
				int margin = (int) (15.0f * lineWidth);
				clipRect.inset(-margin, -margin);
				clipRect.offset(lastxm, lastym);
				Bitmap image = loadBackground(dstf);
				
				// With an image the overlay is redrawn in full and the main canvas only inside the
				// clip; without one, both get white inside the clip.
				if (image != null && !image.isRecycled()) {
					Rect srcr = new Rect(0, 0, image.getWidth(), image.getHeight());

					RectF dstr = new RectF(0, 0, overlayCanvas.getWidth(), overlayCanvas.getHeight());
					
					overlayCanvas.save();
					drawBackground(overlayCanvas, dstr, image);
					overlayCanvas.restore();

					canvas.save();
					canvas.clipRect(clipRect);
					canvas.drawBitmap(image, srcr, dstf, paint);
					canvas.restore();
				} else {
					Paint pnc = BitmapUtils.createBasicPaint();
					pnc.setColor(Color.WHITE);
					pnc.setStyle(Paint.Style.FILL);
					overlayCanvas.save();
					overlayCanvas.clipRect(clipRect);
					overlayCanvas.drawRect(dstf, pnc);
					overlayCanvas.restore();

					canvas.save();
					canvas.clipRect(clipRect);
					canvas.drawRect(dstf, pnc);
					canvas.restore();
				}
				
				// 로드한 이미지를 삭제한다(한장씩)
				if (image != null) {
					image.recycle();
				}			
		
				stopWatch.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCanvases(Canvas canvas, Canvas overlayCanvas) {
		this.canvas = canvas;
		this.overlayCanvas = overlayCanvas;
	}

	/**
	 * The main canvas gets the image in dstr, and the overlay gets it stretched to its full size.
	 */
	public void repaintBackground(RectF dstr) {
		try {
			synchronized (lock) {
				Stopwatch stopWatch = new Stopwatch();
				stopWatch.start();
				
				Bitmap back = loadBackground(dstr);

				drawBackground(canvas, dstr, back);
				RectF rf = new RectF(0, 0, overlayCanvas.getWidth(), overlayCanvas.getHeight());
				
				drawBackground(overlayCanvas, rf, back);
				
				if (back != null) {
					back.recycle();
				}
				stopWatch.stop();
				Object[] logArgs = { getClass().getSimpleName(), stopWatch.toString() };
				ErrorReporter.d();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setBackgroundSource(BackgroundImage background) {
		this.background = background;
	}
	
	/**
	 * Same effect as clearBackground; the canvases stay set.
	 */
	public void releaseBackground() {
		background = null;
	}

	public void clearBackground() {
		background = null;
	}
}
