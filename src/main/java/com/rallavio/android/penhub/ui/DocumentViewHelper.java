/*
 * Turns a page's pen strokes into Android bitmaps and paths. renderPageWithBackground and
 * renderPageFromDocument look up page metadata and an optional background through DocumentManager,
 * then call renderPageBitmap, which sizes a white bitmap, draws the background and renders each
 * stroke with StrokeRenderer. makeThumbnail rescales an image file. The three path builders turn
 * stroke points into a Path; buildPathWithCarry and buildPressurePath share static fields that
 * carry position, midpoint and radius from one call into the next, so the order of calls decides
 * where each new path starts.
 */
package com.rallavio.android.penhub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.ui.graphics.StrokeRenderer;
import com.rallavio.android.ui2.BitmapUtils;
import com.minobex.document.Document2;
import com.minobex.document.model.Page;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokePoint;
import com.minobex.util.ErrorReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public final class DocumentViewHelper {

	// 필압 커브
	static float widthCurve[] = { 1.0f, 0.95f, 0.9f, 0.85f, 0.8f, 0.75f, 0.7f,
		0.68f, 0.66f, 0.64f, 0.62f, 0.6f, 0.59f, 0.58f, 0.57f,
		0.56f, 0.55f, 0.54f, 0.53f, 0.52f, 0.51f, 0.5f, 0.45f,
		0.4f, 0.38f, 0.36f, 0.34f, 0.32f, 0.2f, 0.1f };

	// 변수
	private static float lastx     = 0;
	/**
	 * Carried state for both path builders, kept between calls: lastx/lasty hold the previous
	 * point and midX/midY the point the next path starts from, where (0,0) means nothing is
	 * carried.
	 */
	private static float lasty     = 0;
	
	private static float midX       = 0;
	private static float midY		= 0;
	
	/**
	 * Set to the stroke's maxforce at the start of buildPressurePath; the pressure bands count
	 * down from it.
	 */
	private static int   lastPressure = 0;
	/**
	 * Radius of the last circle drawn by buildPressurePath; the next call starts from it, and
	 * pen-up does not clear it.
	 */
	private static float lastRadius   = 0.0f;
	private static float baseScale    = 0.0f;
	
	/**
	 * Null metrics give 0. In landscape the width is stretched by the aspect ratio, so 1920x1080
	 * gives (int)(1.777... * 1920) = 3413; in portrait the height is returned.
	 */
	public static int getPageWidthPixels(DisplayMetrics dm) {
		if (dm == null) {
			return 0;
		}

		if (dm.widthPixels > dm.heightPixels) {
			float factor = (float) dm.widthPixels / dm.heightPixels;
			return (int) (factor * dm.widthPixels);
		}
		return dm.heightPixels;
	}

	/**
	 * Returns null rather than a blank page when there are no strokes. Only one preferred
	 * dimension is kept and the other is recomputed to match the page shape.
	 */
	private static Bitmap renderPageBitmap(Context context, DocumentInfo docinfo, Page page, BackgroundImage bgiinfo, int preferredBitmapWidth, int preferredBitmapHeight) {
		Object[] logArgs = { page.getPageAddressText(), preferredBitmapWidth, preferredBitmapHeight };
		ErrorReporter.i();
		ArrayList<Stroke2> strokes = page.getAllStrokes();
		
		if (strokes == null || strokes.size() <= 0) {
			return null;
		}
		
		final float stdWidth  = 5600;
		final float stdHeight = 7920;
		
		// 스케일
		float scale;
		float originX;
		float originY;
		
		// Without page metadata the height sets the scale: 420 / 7920 = 0.0530, so the width
		// becomes (int)(0.0530 * 5600) = 296. Otherwise the width sets it and the height follows
		// pageHeight.
		if (docinfo == null || docinfo.pageWidth == 0) {
			scale       = (float) preferredBitmapHeight / stdHeight;
			preferredBitmapWidth  = (int) (scale  * stdWidth);
			originX     = 0;
			originY     = 0;
		} else {
			scale       = (float) preferredBitmapWidth / docinfo.pageWidth;
			preferredBitmapHeight = (int) (docinfo.pageHeight * scale);
			// The orientation and dpi fields act as x and y offsets, shifted by a further 5 and
			// 20, and reach every stroke through setOrigin.
			originX     = -(docinfo == null? 0 : docinfo.orientation) - 5;
			originY     = -(docinfo == null? 0 : docinfo.dpi) - 20;
			// This document always uses the overlay image, even when the caller asked for no
			// background.
			if("OverlayDoc".equals(docinfo.title)){
				DocumentManager.getInstance(context);
				bgiinfo = DocumentManager.createBackgroundImage(AppPaths.overlayPngPath);
			}
		}
		// 이미지 생성
		Bitmap bitmap = Bitmap.createBitmap(
				preferredBitmapWidth, 
				preferredBitmapHeight, 
				AppPaths.bitmapConfig
		);
		Canvas canvas = new Canvas(bitmap);
		//캔버스 초기화
		canvas.drawColor(Color.WHITE);
		// 배경이미지 처리 후 해당 이미지를 로드해서 그림
		if (bgiinfo != null) {
			File file = new File(bgiinfo.filePath);
			if (file.exists()) {
				// Drawn at the bitmap width with its aspect kept, so a background of other
				// proportions leaves white below it or is cut off at the bottom.
				Bitmap img = BitmapUtils.loadBitmapScaled(file, preferredBitmapWidth);
				if (img != null) {
					int w = img.getWidth();
					int h = img.getHeight();
					Rect src = new Rect(0, 0, w, h);
					int nw = preferredBitmapWidth;
					float nh = (float) nw / w * h;
					RectF dst = new RectF(0, 0, nw, nh);
					canvas.drawBitmap(img, src, dst, BitmapUtils.createBasicPaint());
					img.recycle();
				}
			}
		}

		for (Stroke2 stroke : strokes) {
			StrokeRenderer sr = new StrokeRenderer(stroke, 
					(byte) 0);
			sr.setBaseScale(scale);
			sr.setOrigin((int) originX, (int) originY);
			sr.draw(canvas);
		}

		return bitmap;
	}

	/**
	 * A background is looked up only when bIncludeBackground is true, though renderPageBitmap can
	 * still substitute the overlay image.
	 */
	public static Bitmap renderPageWithBackground(Context context, Page page, int preferredBitmapWidth, int preferredBitmapHeight, boolean bIncludeBackground) {
		DocumentManager docManager = DocumentManager.getInstance(context);
		DocumentInfo docinfo = docManager.findDocumentInfo(page.getPageAddress());
		
		BackgroundImage bgiinfo = null;
		if(bIncludeBackground)
			bgiinfo = docManager.getBackgroundImage(docinfo, page.getPageAddress());
		
		return renderPageBitmap(context, docinfo, page, bgiinfo, preferredBitmapWidth, preferredBitmapHeight);
	}

	/**
	 * Always tries a background and asks for 330x420, of which only one side survives
	 * renderPageBitmap's aspect adjustment.
	 */
	public static Bitmap renderPageFromDocument(Context context, Document2 document, Page page) {
		DocumentManager docManager = DocumentManager.getInstance(context);
		DocumentInfo docinfo = docManager.findDocumentInfo(page.getPageAddress());
		BackgroundImage bgiinfo = docManager.getBackgroundImage(docinfo, page.getPageAddress());
		
		// The document's size and margins fill a temporary DocumentInfo; the margins go into
		// orientation and dpi because renderPageBitmap reads those as origin offsets.
		if ((docinfo == null) && (document != null)) {
			docinfo = new DocumentInfo();
			docinfo.pageWidth = document.getWidth();
			docinfo.pageHeight = document.getHeight();
			docinfo.orientation = document.getMarginX();
			docinfo.dpi = document.getMarginY();
		}

		// The page label is tried as a background file path when nothing else was found.
		if ((bgiinfo == null) && (page != null) && !TextUtils.isEmpty(page.getLabel())) {
			File bgfile = new File(page.getLabel());
			if (bgfile.exists()) {
				bgiinfo = new BackgroundImage();
				bgiinfo.filePath = bgfile.getPath();
			}
		}
		
		return renderPageBitmap(context, docinfo, page, bgiinfo, 330, 420);
	}
	
	/**
	 * Returns null for a null name, a missing or undecodable file, or FileNotFoundException.
	 */
	public static Bitmap makeThumbnail(String fileName){
		Bitmap thumbBitmap = null;
		
		int thumbWidth = 330;
		int thumbHeight = 420;
		
		try {
			if(fileName == null){
				return thumbBitmap;
			}

			Log.e("DOTnoteViewHelper", "[THUMBNAIL] doMakeThumb() - Started >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			Log.e("DOTnoteViewHelper", "[THUMBNAIL] doMakeThumb() - fileName: " + fileName);
			Log.e("DOTnoteViewHelper", "[THUMBNAIL] doMakeThumb() - thumbWidth: " +thumbWidth + " thumbHeight: " + thumbHeight );
			
			File srcFile = new File(fileName);
			if(!srcFile.exists()){
				Log.e("DOTnoteViewHelper", "[THUMBNAIL] doMakeThumb() - src file is not existed : "+fileName);
			}else{
				FileInputStream fis = new FileInputStream(srcFile);
				Bitmap img;
				try {
					img = BitmapFactory.decodeStream(fis);
				} finally {
					try {
						fis.close();
					} catch (IOException ignored) {
					}
				}
				if (img == null) {
					Log.e("DOTnoteViewHelper", "[THUMBNAIL] doMakeThumb() - decode failed : "+fileName);
					return thumbBitmap;
				}
				
				// A 600x800 image gives 0.75, so the result is (int)(330 * 0.75) = 247 wide and
				// 330 high.
				float factor = img.getWidth() / (float) img.getHeight(); 
				Log.e("DOTnoteViewHelper", "[THUMBNAIL] doMakeThumb() - scale ratio : "+factor);
				// 결과 높이는 thumbWidth 값을 사용함
				int width = (int)(thumbWidth * factor);
				int height = thumbWidth;
				
				thumbBitmap = Bitmap.createScaledBitmap(img, width, height, false);
				Log.e("DOTnoteViewHelper", "[THUMBNAIL] doMakeThumb() - ENDED");
				return thumbBitmap;
			} 
		} catch (FileNotFoundException e) {
			Log.e("DOTnoteViewHelper", "[THUMBNAIL] doMakeThumb() - Exception "+e.getMessage());
			e.printStackTrace();
		} 
		return thumbBitmap;
	}

	/**
	 * Uses only local variables, so it leaves the carried static state alone. Any null point
	 * discards the whole path.
	 */
	public static Path buildSmoothPath(Stroke2 stroke) {
		if (stroke == null) {
			return null;
		}

		float MIN_CURVE_LENGTH = 4.0f;
		StrokePoint pt;
		int idx;
		float lastPtx = 0.0f;
		float lastPty = 0.0f;

		Path path = new Path();
		for (idx = 0; idx < stroke.getPointCount(); ++idx) {
			pt = stroke.getPoint(idx);
			if (pt == null) {
				return null;
			}
			if (idx == 0) {
				lastPtx = pt.xPos;
				lastPty = pt.yPos;
				path.moveTo(lastPtx, lastPty);
			} else if (idx == stroke.getPointCount() - 1) {
				// The last point is joined straight unless it is the pen-up marker, pressure -1.
				if (!isPenUp(pt)) {
					path.lineTo(pt.xPos, pt.yPos);
				}
			} else {
				float gapX = Math.abs(pt.xPos - lastPtx);
				float gapY = Math.abs(pt.yPos - lastPty);
				// Jumps of 4 or more on either axis curve, with the previous point as control and
				// the midpoint as end: previous (0,0) and current (10,2) give quadTo to (5,1).
				// Smaller steps are straight lines.
				if (gapX >= MIN_CURVE_LENGTH || gapY >= MIN_CURVE_LENGTH) {
					float xx = (pt.xPos + lastPtx) / 2.0f;
					float yy = (pt.yPos + lastPty) / 2.0f;
					path.quadTo(lastPtx, lastPty, xx, yy);
					lastPtx = pt.xPos;
					lastPty = pt.yPos;
				} else {
					path.lineTo(pt.xPos, pt.yPos);
					lastPtx = pt.xPos;
					lastPty = pt.yPos;
				}
			}
		}

		return path;
	}
	
	private static boolean isPenUp(StrokePoint pt) {
		return pt.pressure == -1;
	}

	// 패스구현과 이월 수행 
	public static Path buildPathWithCarry(Stroke2 stroke) {
		// Same smoothing as buildSmoothPath, but through the shared static fields, so a stroke
		// continues from the midpoint the previous call left.
		if (stroke == null) {
			return null;
		}

		Path path = new Path();
		float gapX, gapY;
		float xx;
		float yy;
		StrokePoint pt;
		int idx;
		final float MIN_CURVE_LENGTH = 4;

		for (idx = 0; idx < stroke.getPointCount(); ++idx) {
			pt = stroke.getPoint(idx);
			if (pt == null) {
				return null;
			}

			if (idx == 0) {
				lastx = pt.xPos;
				lasty = pt.yPos;

				// 이전의 이월값이 없으면 현재값으로 처리하고 아니면 이전 이월값으로 시작함
				if (midX == 0 && midY == 0) {
					path.moveTo(lastx, lasty);
				} else {
					path.moveTo(midX, midY);
				}
			} else {

				// 펜 업이면 이월을 초기화한다
				if (isPenUp(pt)) {
					// Pen-up clears the carry and skips the point without drawing.
					lastx = 0;
					lasty = 0;
					midX = 0;
					midY = 0;
					continue;
				}

				// 최소 거리보다 가까운 부분은 직선으로 처리
				gapX = Math.abs(pt.xPos - lastx);
				gapY = Math.abs(pt.yPos - lasty);
				if (gapX >= MIN_CURVE_LENGTH || gapY >= MIN_CURVE_LENGTH) {
					// 점 사이 처리
					xx = (pt.xPos + lastx) / 2;
					yy = (pt.yPos + lasty) / 2;
					path.quadTo(lastx, lasty, xx, yy);

					// 연결된 부분의 중간값을 이월한다
					midX = (pt.xPos + lastx) / 2;
					midY = (pt.yPos + lasty) / 2;
					lastx = pt.xPos;
					lasty = pt.yPos;
				} else {
					// 선 처리
					path.lineTo(pt.xPos, pt.yPos);
					// 현재값을 이월한다
					midX = lastx = pt.xPos;
					midY = lasty = pt.yPos;
				}
			}
		}
		return path;
	}
	
	// 압력선을 생성하여 패스를 구한다.
	public static Path buildPressurePath(Stroke2 stroke) {
		// Builds a filled, variable-width stroke from overlapping circles whose radius follows
		// pressure.
		if (stroke == null) {
			return null;
		}

		Path p = new Path();
		int idx;
		float dx, dy;
		float dist, x, y;
		StrokePoint pt;
		float step;
		float rstep;
		float radius;
		float targetRadius;
		float prevRadius = 0.0f;
		int localPressure = stroke.maxforce;

		// 마지막에 근접한 펜 필압을 처리한다
		lastPressure = localPressure;

		for (idx = 0; idx < stroke.getPointCount(); ++idx) {
			pt = stroke.getPoint(idx);
			if (pt == null) {
				return null;
			}

			// 압력선 구현시 근사 필압을 추가한다
			float scale = stroke.scale;
			int deaccel = lastPressure;

			if (pt.pressure == 0) {
				radius = 1.0f;
			} else {
				int curvx;
				// Bands widen as pressure drops. Pressure equal to maxforce first passes the
				// deaccel - 1 test, giving index 2 and factor 0.9.
				if (pt.pressure > deaccel) {
					curvx = 0;
				}
				else if (pt.pressure > deaccel) {
					curvx = 1;
				}
				else if (pt.pressure > deaccel - 1) {
					curvx = 2;
				}
				else if (pt.pressure > deaccel - 2) {
					curvx = 3;
				}
				else if (pt.pressure > deaccel - 3) {
					curvx = 4;
				}
				else if (pt.pressure > deaccel - 4) {
					curvx = 5;
				}
				else if (pt.pressure > deaccel - 5) {
					curvx = 6;
				}
				else if (pt.pressure > deaccel - 6) {
					curvx = 7;
				}
				else if (pt.pressure > deaccel - 7) {
					curvx = 8;
				}
				else if (pt.pressure > deaccel - 8) {
					curvx = 9;
				}
				else if (pt.pressure > deaccel - 9) {
					curvx = 9;
				}
				else if (pt.pressure > deaccel - 10) {
					curvx = 10;
				}
				else if (pt.pressure > deaccel - 11) {
					curvx = 11;
				}
				else if (pt.pressure > deaccel - 12) {
					curvx = 12;
				}
				else if (pt.pressure > deaccel - 15) {
					curvx = 13;
				}
				else if (pt.pressure > deaccel - 18) {
					curvx = 14;
				}
				else if (pt.pressure > deaccel - 20) {
					curvx = 15;
				}
				else if (pt.pressure > deaccel - 22) {
					curvx = 16;
				}
				else if (pt.pressure > deaccel - 24) {
					curvx = 17;
				}
				else if (pt.pressure > deaccel - 26) {
					curvx = 18;
				}
				else if (pt.pressure > deaccel - 28) {
					curvx = 19;
				}
				else if (pt.pressure > deaccel - 30) {
					curvx = 20;
				}
				else if (pt.pressure > deaccel - 35) {
					curvx = 21;
				}
				else if (pt.pressure > deaccel - 40) {
					curvx = 22;
				}
				else if (pt.pressure > deaccel - 45) {
					curvx = 23;
				}
				else if (pt.pressure > deaccel - 50) {
					curvx = 24;
				}
				else if (pt.pressure > deaccel - 55) {
					curvx = 25;
				}
				else if (pt.pressure > deaccel - 60) {
					curvx = 26;
				}
				else if (pt.pressure > deaccel - 65) {
					curvx = 27;
				}
				else if (pt.pressure > deaccel - 70) {
					curvx = 28;
				} else {
					curvx = 29;
				}

				// Factor squared times thickness, scale and 3.5: with 0.9, thickness 1 and scale 1
				// this is 0.81 * 3.5 = 2.835. Anything under 1 becomes 1.
				radius = (widthCurve[curvx] * stroke.thickness * (scale * (3.5f * widthCurve[curvx])));
				if (radius < 1.0f) {
					radius = 1.0f;
				}
			}

			if (idx == 0) {
				lastx = pt.xPos;
				lasty = pt.yPos;
				// A radius carried from the previous call replaces the first point's own, so
				// widths join across calls.
				if (lastRadius != 0.0f) {
					targetRadius = lastRadius;
					radius = targetRadius;
				} else {
					targetRadius = radius;
				}

				// 이전의 이월값이 없으면 현재값으로 처리하고 아니면 이전 이월값으로 시작함
				if (midX == 0 && midY == 0) {
					p.moveTo(lastx, lasty);
				} else {
					p.moveTo(midX, midY);
				}
			} else {

				// 펜업값이 있으면 이월을 초기화한다
				if (isPenUp(pt)) {
					// Pen-up resets the carried position and ends the path; lastRadius is kept.
					lastx = 0;
					lasty = 0;
					midX = 0;
					midY = 0;
					break;
				}
				// 이전 점의 마지막 반경에서 현재 반경으로 보간한다
				targetRadius = radius;
				radius = prevRadius;
			}

			dx = pt.xPos - lastx;
			dy = pt.yPos - lasty;
			dist = Math.max(Math.abs(dx), Math.abs(dy)) / targetRadius;

			// A circle every third of a radius, measured along the longer axis; short moves,
			// including the zero-length first point, get 4. A 20 by 5 move with target radius 2
			// gives dist 10 and 30 circles 0.67 apart in x.
			if (dist >= 1) {
				step = dist * 3;
			} else {
				step = 4;
			}

			dx /= step; // x step
			dy /= step; // y step
			rstep = (targetRadius - radius) / step; // 반경 step

			x = lastx;
			y = lasty;
			// The count is truncated while step sizes use the float step, so dist 1.5 (step 4.5)
			// draws 4 circles ending short of the point. The do-while always draws at least one.
			int count = (int) step;
			do {

				x += dx;
				y += dy;
				prevRadius = radius + rstep;

				p.addCircle(x, y, prevRadius, Path.Direction.CW);

				radius = prevRadius;
			} while (--count > 0);

			lastx = pt.xPos;
			lasty = pt.yPos;
			lastRadius = prevRadius;
		}

		return p;
	}
}
