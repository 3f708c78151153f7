/*
 * Draws a pen-stroke page and its background image onto a SurfaceView, with a separate render
 * thread doing the drawing. UI-side calls such as addStroke, drawSegment, hideStrokes and onDrag
 * put work into one of several synchronized queues and then push a RenderMode onto commandQueue.
 * renderFrame handles one mode per frame while holding lock: it drains the matching queue, has
 * imageHandler and strokeHandler paint into strokeBitmap and the half-size cacheBitmap, and copies
 * the result to the surface canvas. The surface callbacks size those bitmaps through createCanvas,
 * and release stops the thread and frees them. offsetX, offsetY and zoom place the page on screen
 * and are read by both threads.
 */
package com.rallavio.android.penhub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.rallavio.android.penhub.ui.graphics.StrokeRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Implements the surface callbacks and the CanvasController gestures. Every public drawing call
 * only queues work, so callers never touch the bitmaps directly; the queued work takes effect when
 * the render thread handles the next command.
 */
public class PenStrokeSurfaceView extends SurfaceView implements SurfaceHolder.Callback, com.rallavio.android.ui.CanvasController {
	private static final String TAG = "PenStrokeSurfaceView";
	SurfaceHolder surfaceHolder;
	private RenderThread renderThread;

	Paint paint;
	private Canvas screenCanvas;
	private com.rallavio.android.penhub.data.BackgroundImage backgroundImage;
	File backgroundFile;
	Bitmap strokeBitmap;
	private com.rallavio.android.penhub.data.DocumentInfo documentInfo;

	/**
	 * cacheBitmap is created at half of cacheWidth by cacheHeight and is stretched over the page
	 * rectangle, giving a cheap low-resolution frame while scrolling or zooming.
	 */
	Bitmap cacheBitmap;
	Canvas cacheCanvas;
	/**
	 * Page rectangle and zoom recorded by the last ReDrawing frame; CacheDrawing compares against
	 * them to decide whether strokeBitmap still lines up with the screen.
	 */
	RectF renderedRect;
	float renderedScale;
	DrawingCallback callback;
	private Bitmap.Config imageConfig;
	DrawingImageHandler imageHandler;
	DrawingStrokeHandler strokeHandler;

	/**
	 * The render thread reads pending RenderModes from this queue, and enqueueCommand notifies its
	 * monitor after each add. Each other queue carries the data for one mode and is only touched
	 * inside a synchronized block on itself.
	 */
	Queue commandQueue = new LinkedList();
	private Queue requestQueue = new LinkedList();
	private Queue savedQueue = new LinkedList();
	private Queue tempQueue = new LinkedList();
	private Queue reserveQueue = new LinkedList();
	private Queue removalQueue = new LinkedList();
	Queue restoreQueue = new LinkedList();
	private Queue extraQueue = new LinkedList();

	float offsetX;  // Is defined in the X axis
	float offsetY; // Is defined in the Y axis
	int surfaceWidth;
	int surfaceHeight;
	int cacheWidth;
	int cacheHeight;
	float zoom = 1.0f;

	/**
	 * Guards the bitmaps, canvases, handlers and cacheValid. renderFrame holds it for a whole
	 * frame, so code that replaces or recycles those objects must hold it too.
	 */
	Object lock = new Object();
	/**
	 * Is set true only when createCanvas builds the cache canvas, and false after a surface change
	 * or release; while it is false renderFrame paints plain white.
	 */
	boolean cacheValid = false; // Initially false
	java.util.concurrent.Semaphore redrawLock = new java.util.concurrent.Semaphore(1);

	public PenStrokeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		imageConfig = com.rallavio.android.penhub.AppPreferences.getInstance(context).getImageBitmapConfig();
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		paint = com.rallavio.android.ui2.BitmapUtils.createBasicPaint();
		resetView();
	}

	/**
	 * Returns null when the queue is empty. RestoreStrokeView calls this only after hasQueued
	 * reports the queue is not empty.
	 */
	private static IndexedStroke pollIndexed(Queue queue) {
		IndexedStroke localObject = null;
		synchronized(queue)
		{
			localObject = (IndexedStroke) queue.poll();
		}
		return localObject;
	}

	/**
	 * Builds the full-screen stroke bitmap and the half-size cache for a surface of width by
	 * height. The cache is sized by the page height scaled to the view width. It returns at once
	 * while the surface has no size, for example when a document arrives before surfaceChanged. A
	 * canvas that is still null is always rebuilt, which is what surfaceChanged relies on after it
	 * drops both canvases.
	 */
	private void createCanvas(com.rallavio.android.penhub.data.DocumentInfo documentInfo, int width, int height) {
		Log.d(TAG,"[ADP601] ########################################################");
		Log.d(TAG,"[ADP601] #### createCanvas() entered");
		Log.d(TAG,"[ADP601] #### ..... new windows info    : width --- " + width + "  height --- " + height);
		if (documentInfo != null)
			Log.d(TAG,"[ADP601] #### ..... document's  info    : width --- " + documentInfo.pageWidth + "  height --- "+documentInfo.pageHeight);
		
		// Exit if the surface is not created yet
		if (width <= 0 || height <= 0)
			return;

		// Create the canvas for rendering stroke
		Log.d(TAG,"[ADP601] #### 1) Create bitmap canvas !!!!!!!!!!!!!!!!!!");
		if (screenCanvas == null || (screenCanvas.getWidth() != width && screenCanvas.getHeight() != height))
		{
			Log.d(TAG,"[ADP601] #### ..... create bitmap & canvas screen with : " + width + "  height --- "+ height);
			Log.d(TAG,"#### ..... create bitmap & canvas screen ===== width : " + width + "  height --- "+height+"\n");
			
			strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			screenCanvas = new Canvas(strokeBitmap);

			Log.d(TAG,"[ADP601] #### ..... current canvas info : width --- " + screenCanvas.getWidth()+"  height --- "+screenCanvas.getHeight());
		}
		else
		{
			Log.d(TAG,"[ADP601] #### ..... m_canvasScreen's width is still same. returned!!!!");
		}
		

		// Calculate the page size which can be fit to current width
		Log.d(TAG,"[ADP601] #### 2) calculate the fitWidth & Heigth !!!!!!!! ");
		// fitHeight is pageHeight times width/pageWidth. For example, with a 1080-wide surface and
		// a page of 5600 by 7920, fitHeight is (int)(7920 * 0.19286) = 1527.
		int fitHeight = 0;

		 	
		// Calculate the proper page size to fit to view (|width|) when
		// the document info is ready
		if( documentInfo != null){
			Log.d(TAG,"[ADP601] #### ..... Document Info is ready so we can determine fitHeigth & width ");
		// HEIGTH CALCULATE BASE ON WIDTH
		if(height >= width){
			fitHeight = (int) (documentInfo.pageHeight * (((float) width) / documentInfo.pageWidth));
			Log.d(TAG,"[ADP601] #### .....height >= width ===> fitHeigth =====> "+fitHeight);
		}
		else 
		{
			fitHeight = (int) (documentInfo.pageHeight * (((float) width) / documentInfo.pageWidth));
			Log.d(TAG,"[ADP601] #### ..... ..... fitHeigth =====> "+fitHeight);
			Log.d(TAG,"[ADP601] #### ..... ..... height < width ===> fitHeigth =====> "+width);
		}
		}
		else
		// Use the default value when the document info is not ready
		{
			// Without document info the same ratio uses the built-in size. A 1080-wide surface
			// gives (int)(7920 * 1080 / 5600) = 1527.
			fitHeight = (int) (7920 * (((float) width) / 5600)); // Default values
			Log.d(TAG,"[ADP601] #### ..... Document Info is NOT ready so we use the default value ==>  fitHeigth =====> "+fitHeight);
		}

		Log.d(TAG,"[ADP601] #### ..... createCanvas() - fitHeight: " + fitHeight );
		// Create Background canvas only if its parameters are changed
		if (cacheCanvas == null || cacheWidth != width || cacheHeight != fitHeight)
		{
			Log.d(TAG,"[ADP601] #### ..... create bitmap cache");
			
			cacheWidth = width;
			cacheHeight = fitHeight;

			// With cacheWidth 1080 and cacheHeight 1527, integer division gives a 540 by 763
			// bitmap.
			cacheBitmap = Bitmap.createBitmap(cacheWidth / 2, cacheHeight / 2,
					com.rallavio.android.penhub.AppPaths.bitmapConfig);
			cacheCanvas = new Canvas(cacheBitmap);

			// The handlers may already exist from setBackgroundImage or setDocumentInfo. They are
			// created lazily here and always get the new canvases, because the old ones may belong
			// to recycled bitmaps.
			if (imageHandler == null)
				imageHandler = new DrawingImageHandler(imageConfig);
			if (strokeHandler == null)
				strokeHandler = new DrawingStrokeHandler();
			imageHandler.setCanvases(screenCanvas, cacheCanvas);
			strokeHandler.setCanvases(screenCanvas, cacheCanvas);

			cacheValid = true;
		}
		else
		{
			Log.d(TAG,"[ADP601]#### ..... createCanvas() - NOT create bitmap cache");
		}
	}

	// Draws one frame for the given mode; called from the render thread.
	static void renderFrame(PenStrokeSurfaceView view, Canvas canvas, RenderMode mode, boolean stopped) {
		// Collects the strokes of every drained request, so each handler call gets one merged list
		// per frame.
		ArrayList list = null;
		synchronized(view.lock)
		{
			if (canvas == null)
				return;

			// Until createCanvas has built the cache, there is no bitmap that can be copied.
			if (!view.cacheValid)
			{
				canvas.drawColor(Color.WHITE);
				return;
			}

			float offsetX = view.offsetX;
			float offsetY = view.offsetY;
			// The on-screen page rectangle is the cache size scaled by zoom and shifted by the
			// offsets. For example, cacheWidth 1080 at zoom 2 with offsetX -100 spans x from -100
			// to 2060.
			float pageWidth = view.cacheWidth * view.zoom;
			float pageHeight = view.cacheHeight * view.zoom;
			RectF pageRect = new RectF(offsetX, offsetY, pageWidth + offsetX, pageHeight + offsetY);

			// No pending mode: draw the background file if there is one
			if (mode == null)
			{
				// The background is decoded from the file on each such frame and recycled right
				// after drawing. When the file is missing and imageHandler already exists, nothing
				// is drawn.
				if (view.backgroundFile != null && view.backgroundFile.exists())
				{
					Bitmap bitmap = com.rallavio.android.ui2.BitmapUtils.loadBitmap(view.backgroundFile);
					if (bitmap != null)
					{
						canvas.drawColor(com.rallavio.android.penhub.AppPaths.colorGray);
						canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), pageRect, view.paint);
						bitmap.recycle();
					}
					else
					{
						canvas.drawColor(Color.WHITE);
					}
				}
				else if (view.imageHandler == null)
				{
					canvas.drawColor(Color.WHITE);
				}
				return;
			}

			switch (mode)
			{
			case CacheDrawing:
			{
				canvas.drawColor(com.rallavio.android.penhub.AppPaths.colorGray);
				Rect cacheRect = new Rect(0, 0, view.cacheCanvas.getWidth(), view.cacheCanvas.getHeight());
				if (!stopped)
				{
					// strokeBitmap is only valid at the zoom it was last redrawn at. When the zoom
					// differs, the stretched low-resolution cache is drawn instead.
					if (view.renderedScale == view.zoom)
					{
						// Draw the cache around the last rendered area and the stroke bitmap inside it
						float left = -(view.renderedRect.left - offsetX);
						float top = -(view.renderedRect.top - offsetY);
						RectF renderedArea = new RectF(left, top, view.surfaceWidth + left, view.surfaceHeight + top);
						canvas.save();
						canvas.clipRect(new Rect(0, 0, view.surfaceWidth, view.surfaceHeight));
						// The difference clip leaves only the part of the view outside the stroke
						// bitmap's area, so the scaled cache fills just the strips uncovered by
						// scrolling.
						canvas.clipRect(renderedArea, Region.Op.DIFFERENCE);
						canvas.drawBitmap(view.cacheBitmap, cacheRect, pageRect, view.paint);
						canvas.restore();
						canvas.save();
						canvas.clipRect(renderedArea);
						canvas.drawBitmap(view.strokeBitmap, left, top, view.paint);
						canvas.restore();
					}
					else
					{
						canvas.drawBitmap(view.cacheBitmap, cacheRect, pageRect, view.paint);
					}
				}
				break;
			}
			case ReDrawing:
				// Records the placement that later CacheDrawing frames compare against.
				view.renderedRect = new RectF(pageRect);
				view.renderedScale = view.zoom;
				canvas.drawColor(com.rallavio.android.penhub.AppPaths.colorGray);
				if (!stopped)
				{
					// Repaints the background for the page rectangle and redraws every stroke at
					// the current offset and zoom, then copies the stroke bitmap to the screen.
					view.imageHandler.repaintBackground(pageRect);
					view.strokeHandler.draw(offsetX, offsetY, view.zoom);
					canvas.drawBitmap(view.strokeBitmap, 0.0f, 0.0f, view.paint);
				}
				break;
			case OverlayDrawing:
				// All pending requests are drained into one list, so several addStrokes calls
				// queued before this frame are drawn together. requestQueue is shared with
				// SaveStrokeDrawing, so whichever of the two modes runs first takes all the
				// pending requests.
				if (view.hasRequests())
				{
					while (!stopped)
					{
						DrawRequest request = view.pollRequest();
						if (request != null)
						{
							if (list == null)
								list = new ArrayList();
							list.addAll(request.strokes);
							// The strokes were copied into list before release, so the request can
							// be released before the handler uses them.
							request.release();
						}
						if (!view.hasRequests())
							break;
					}
					if (list != null)
					{
						if (stopped)
							break;
						// The list is cleared after the handler call so it is not passed again.
						view.strokeHandler.addOverlayStrokes(offsetX, offsetY, list);
						list.clear();
					}
				}
				if (!stopped)
					canvas.drawBitmap(view.strokeBitmap, 0.0f, 0.0f, com.rallavio.android.ui2.BitmapUtils.createBasicPaint());
				break;
			case SavedStrokeDrawing:
				// Same draining pattern as OverlayDrawing, but over savedQueue and through
				// addSavedStrokes.
				if (view.hasSavedRequests())
				{
					while (!stopped)
					{
						DrawRequest request = view.pollSavedRequest();
						if (request != null)
						{
							if (list == null)
								list = new ArrayList();
							list.addAll(request.strokes);
							request.release();
						}
						if (!view.hasSavedRequests())
							break;
					}
					if (list != null)
					{
						if (stopped)
							break;
						view.strokeHandler.addSavedStrokes(offsetX, offsetY, list);
						list.clear();
					}
				}
				if (!stopped)
					canvas.drawBitmap(view.strokeBitmap, 0.0f, 0.0f, com.rallavio.android.ui2.BitmapUtils.createBasicPaint());
				break;
			case TempDrawing:
				// Same draining pattern over tempQueue; drawSegment fills this queue one request
				// per call.
				if (view.hasTempRequests())
				{
					while (!stopped)
					{
						DrawRequest request = view.pollTempRequest();
						if (request != null)
						{
							if (list == null)
								list = new ArrayList();
							list.addAll(request.strokes);
							request.release();
						}
						if (!view.hasTempRequests())
							break;
					}
					if (list != null)
					{
						if (stopped)
							break;
						view.strokeHandler.addTempStrokes(offsetX, offsetY, list);
						list.clear();
					}
				}
				if (!stopped)
					canvas.drawBitmap(view.strokeBitmap, 0.0f, 0.0f, com.rallavio.android.ui2.BitmapUtils.createBasicPaint());
				break;
			case SaveStrokeDrawing:
				// Same draining pattern as OverlayDrawing on the shared requestQueue, but the
				// strokes go to addStrokes.
				if (view.hasRequests())
				{
					while (!stopped)
					{
						DrawRequest request = view.pollRequest();
						if (request != null)
						{
							if (list == null)
								list = new ArrayList();
							list.addAll(request.strokes);
							request.release();
						}
						if (!view.hasRequests())
							break;
					}
					if (list != null)
					{
						if (stopped)
							break;
						view.strokeHandler.addStrokes(offsetX, offsetY, list);
						list.clear();
					}
				}
				if (!stopped)
					canvas.drawBitmap(view.strokeBitmap, 0.0f, 0.0f, com.rallavio.android.ui2.BitmapUtils.createBasicPaint());
				break;
			case ClearStrokeView:
			{
				Log.e(TAG, "[ADP601][REMOVER] ClearStrokeView ^^^^^^^^^^^^^^^^^^^^^^");
				if (!stopped)
				{
					if (view.hasRemovals())
					{
						list = null;
						do
						{
							IndexedStroke removal = view.pollRemoval();
							StrokeRenderer stroke;
							// An index other than -1 takes the stroke out of the handler's list by
							// position. Otherwise the stroke carried by the entry is used as
							// given.
							if (removal.index != -1)
							{
								int index = removal.index;
								stroke = view.strokeHandler.strokes.remove(index);
							}
							else
							{
								stroke = removal.stroke;
							}
							if (stroke != null)
							{
								if (list == null)
									list = new ArrayList();
								RectF bounds = stroke.getBounds();
								list.add(bounds);
								// The background is repainted under each removed stroke's bounds
								// before the strokes are redrawn there, so the erased stroke no
								// longer shows.
								view.imageHandler.repaintRegion(offsetX, offsetY, view.zoom, bounds, pageRect);
							}
						} while (view.hasRemovals());
					}
					if (list != null)
						view.strokeHandler.drawRegions(offsetX, offsetY, view.zoom, list);
					canvas.drawBitmap(view.strokeBitmap, 0.0f, 0.0f, com.rallavio.android.ui2.BitmapUtils.createBasicPaint());
				}
				break;
			}
			case RestoreStrokeView:
			{
				Log.d(TAG, "[undo][rendor] RestoreStrokeView ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
				if (hasQueued(view.restoreQueue))
				{
					while (!stopped)
					{
						// Each restored stroke's bounds get their background repainted, and then
						// drawRegions redraws the strokes inside those bounds.
						StrokeRenderer stroke = pollIndexed(view.restoreQueue).stroke;
						if (stroke != null)
						{
							RectF bounds = stroke.getBounds();
							if (list == null)
								list = new ArrayList();
							list.add(bounds);
							view.imageHandler.repaintRegion(offsetX, offsetY, view.zoom, bounds, pageRect);
						}
						if (!hasQueued(view.restoreQueue))
							break;
					}
					if (!stopped)
					{
						view.strokeHandler.drawRegions(offsetX, offsetY, view.zoom, list);
						canvas.drawBitmap(view.strokeBitmap, 0.0f, 0.0f, com.rallavio.android.ui2.BitmapUtils.createBasicPaint());
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Adds the mode and wakes any thread waiting on commandQueue's monitor. Modes run in the order
	 * they were queued.
	 */
	private void enqueueCommand(RenderMode command) {
		synchronized(commandQueue)
		{
			commandQueue.add(command);
			commandQueue.notify();
		}
	}

	private void enqueueRequest(DrawRequest request) {
		synchronized(requestQueue)
		{
			requestQueue.add(request);
		}
	}

	private static void addIndexedStroke(Queue queue, IndexedStroke indexedStroke) {
		synchronized(queue)
		{
			queue.add(indexedStroke);
		}
	}

	private static void clearQueue(Queue queue){
		synchronized(queue)
		{
			queue.clear();
		}
	}

	/**
	 * Stores both offsets together; renderFrame reads them later under lock.
	 */
	private boolean setOffset(float offset_x, float offset_y) {
		boolean horizontalChanged = false;
		this.offsetX = offset_x;
		horizontalChanged = true;
		
		boolean verticalChanged = false;
		this.offsetY = offset_y;
		verticalChanged = true;
		
		if(horizontalChanged || verticalChanged){
			return true;
		}else{
			return false;
		}
	}

	private static boolean hasQueued(Queue queue){
		return !queue.isEmpty();
	}


	/**
	 * Returns null when no command is pending.
	 */
	final RenderMode pollCommand() {
		RenderMode localObject = null;
		synchronized(commandQueue)
		{
			localObject = (RenderMode) commandQueue.poll();
		}
		return localObject;
	}

	final DrawRequest pollRequest() {
		DrawRequest localObject = null;
		synchronized(requestQueue)
		{
			localObject = (DrawRequest) requestQueue.poll();
		}
		return localObject;
	}

	private void clearRequests() {
		synchronized(requestQueue)
		{
			requestQueue.clear();
		}
	}

	final boolean hasRequests() {
		return hasQueued(requestQueue);
	}

	final DrawRequest pollSavedRequest() {
		DrawRequest localObject = null;
		synchronized(savedQueue)
		{
			localObject = (DrawRequest) savedQueue.poll();
		}
		return localObject;
	}

	final boolean hasSavedRequests() {
		return hasQueued(savedQueue);
	}

	final DrawRequest pollTempRequest() {
		DrawRequest localObject = null;
		synchronized(tempQueue)
		{
			localObject = (DrawRequest) tempQueue.poll();
		}
		return localObject;
	}

	final boolean hasTempRequests() {
		return hasQueued(tempQueue);
	}

	final IndexedStroke pollRemoval() {
		return pollIndexed(removalQueue);
	}

	final boolean hasRemovals() {
		return hasQueued(removalQueue);
	}

	private void clearCommands(){
		synchronized(commandQueue)
		{
			commandQueue.clear();
		}
	}

	/**
	 * Puts the page back at the top-left at zoom 1.
	 */
	private void resetView() {
		offsetY = 0.0f;
		offsetX = 0.0f;
		zoom = 1.0f;
	}

	/**
	 * Synchronized on the view, like release, so a stop and a start cannot interleave. A new
	 * thread is made only when none exists or the old one has terminated, and only a thread that
	 * has not been started yet is started, so a running thread is kept.
	 */
	private synchronized void startRenderThread() {

		com.minobex.util.ErrorReporter.traceEnter();
		try{
			// Create the thread if not created yet
			if (renderThread == null || Thread.State.TERMINATED == renderThread.getState())
				renderThread = new RenderThread(this);

			// Can start only if a thread is NEW (not started yet)
			if (renderThread != null && renderThread.getState() == Thread.State.NEW)
			{
				// The thread name is the simple class name plus the thread id, for example
				// PenStrokeSurfaceView_42.
				renderThread.setName(getClass().getSimpleName() + "_" + renderThread.getId());

				renderThread.start();
			}
		} finally{
			com.minobex.util.ErrorReporter.traceEnter();
		}
	}

	/* Public Methods */

	/**
	 * re-render all Canvas
	 */
	public final void refresh() {
		// Pending stroke requests are dropped first, so an older queued request is not painted
		// over the full redraw.
		clearRequests();
		strokeHandler.clear();
		enqueueCommand(RenderMode.ReDrawing);
	}

	@Override
	public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int format, final int newWidth,
			final int newHeight) {
		Log.d(TAG,"#### surfaceChanged => format : "+format + " w : "+newWidth+"  h : "+newHeight);
		// Old bitmaps are recycled on every change and rebuilt here at the new surface size.
		synchronized (lock) {
		// Marks the cache invalid before recycling, so a frame that takes lock next paints white
		// instead of drawing a recycled bitmap.
		cacheValid = false;
		if(strokeBitmap != null && ! strokeBitmap.isRecycled()){
				strokeBitmap.recycle();

		}
		screenCanvas = null;

		if(cacheBitmap != null && !cacheBitmap.isRecycled()){
				cacheBitmap.recycle();

		}
		cacheCanvas = null;
		}

		// If view size was changed.
		if (surfaceWidth > 0 && surfaceWidth != newWidth ){ // When surface size is changed ==> change orientation
			resetView(); // reset the offset & zoom value
			
			if ( imageHandler != null ){
				imageHandler.releaseBackground();
			}
			
			if ( strokeHandler != null ){
				Log.e(TAG, "[##][#REDRAW#] surfaceChanged() - clear()");
				strokeHandler.clear();
			}
			
			// reset all of canvas with proper size (the canvases are made below)
			redraw();
		}

		this.surfaceWidth = newWidth;
		this.surfaceHeight = newHeight;
		synchronized (lock) {
			// Both canvases were set to null above, so createCanvas always rebuilds them at the
			// new size here.
			createCanvas(documentInfo, newWidth, newHeight);
		}

		// Starts the render thread after the canvases exist; when a thread is already running it
		// is kept.
		startRenderThread();


		if (callback != null){
			int pageWidth = (documentInfo!=null)?documentInfo.pageWidth:0;
			callback.onResize(this.surfaceWidth,this.surfaceHeight);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		com.minobex.util.ErrorReporter.traceEnter();

		resetView();

		Canvas c = null;
		try {
			// Paints the new surface white once; lockCanvas can return null, and the canvas is
			// posted back only when one was obtained.
			c = surfaceHolder.lockCanvas();
			if (c != null)
				c.drawColor(Color.WHITE);
		} catch (IllegalArgumentException localObject) {
			localObject.printStackTrace();
		} finally {
			if (c != null)
				surfaceHolder.unlockCanvasAndPost(c);
		}


		if (callback != null){

			int pageWidth = (documentInfo!=null)?documentInfo.pageWidth:0;
			callback.onResume();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		com.minobex.util.ErrorReporter.traceEnter();
		// Stops the render thread and frees the bitmaps before the callback is told.
		release();

		if (callback != null){
			callback.onDestroy();
		}
	}
	
	/**
	 * Set an DrawUnit(import image file) to the RenderView.
	 * 
	 * @param background DrawUnit(type is Image)
	 */
	public final void setBackgroundImage(
			com.rallavio.android.penhub.data.BackgroundImage background) {
		// Takes lock because renderFrame uses imageHandler. The handler is created here when the
		// background arrives before createCanvas has run.
		synchronized(lock) {
			backgroundImage = background;
			if (imageHandler == null)
				imageHandler = new DrawingImageHandler(imageConfig);
			imageHandler.setBackgroundSource(backgroundImage);
		}
	}

	/**
	 * Set a Document to the RenderView.
	 * 
	 * @param doc document info
	 */
	public final void setDocumentInfo(
			com.rallavio.android.penhub.data.DocumentInfo doc) {
		// Takes lock so renderFrame never sees a cache built for one document while strokeHandler
		// still holds another.
		synchronized (this.lock) {
			documentInfo = doc;
			resetView();
			createCanvas(documentInfo, surfaceWidth, surfaceHeight);
			if (strokeHandler == null)
				strokeHandler = new DrawingStrokeHandler();
			strokeHandler.updatePageInfo(doc);
		}
	}

	public final void setDocument( com.rallavio.android.penhub.data.DocumentInfo doc, long ullPageAddress) {
		synchronized (this.lock) {
			Log.e(TAG,"[ADP601] #### SetDocumentInfo() - document_info " + doc + " ullPageAddress : " + ullPageAddress);
			
			// A null doc keeps the previous document info for sizing the canvas, but is still
			// passed to setPageInfo unchanged.
			if(doc != null)
				documentInfo = doc;
			
			resetView();
			createCanvas(documentInfo, surfaceWidth, surfaceHeight);
			if (strokeHandler == null)
				strokeHandler = new DrawingStrokeHandler();
			strokeHandler.setPageInfo(doc);
		}
	}

	public final void removeStroke(StrokeRenderer stroke) {
		if(stroke == null)
		{
			Log.e(TAG, "[REMOVER] onClearOverlayStrokeView() target View is null");
		}
		else
		{
			// The stroke is queued for the ClearStrokeView frame, which repaints the background
			// under its bounds and redraws the strokes left there.
			IndexedStroke indexedStroke = new IndexedStroke(this, stroke);
			synchronized(removalQueue)
			{
				removalQueue.add(indexedStroke);
			}
			enqueueCommand(RenderMode.ClearStrokeView);
		}
	}

	final boolean isOverlayEnabled() {
		return strokeHandler != null && strokeHandler.overlayMode;
	}

	/**
	 * Shows the page at pageAddress again with the current document info, at zoom 1.
	 */
	public final void setPageAddress(long pageAddress) {
		setDocument(documentInfo, pageAddress);
	}

	public final void setDrawingCallback(DrawingCallback callback){
		this.callback = callback;
	}

	/**
	 * The stroke is drawn on the next SaveStrokeDrawing frame through strokeHandler.addStrokes.
	 */
	public final void addStroke(com.minobex.document.model.Stroke2 stroke){
		if(stroke != null){
			enqueueRequest(new DrawRequest(this, stroke));
			enqueueCommand(RenderMode.SaveStrokeDrawing);
		}
	}

	public final void setStrokes(ArrayList arrStroke){
		// The new list is installed under lock before the full redraw is queued.
		setStrokeList(arrStroke);
		refresh();
	}
	
	public final void addStrokes(ArrayList arrStroke, StrokeCallback callback, long timeAlarmStartMillis) {

		if(arrStroke != null){
			enqueueRequest(new DrawRequest(this, arrStroke, callback, timeAlarmStartMillis));
			enqueueCommand(RenderMode.OverlayDrawing);
		}
	}

	/**
	 * Playback draws the page's strokes in the overlay colors and the played strokes over them;
	 * overlay frames are drawn only while this is on.
	 */
	public final void setPlaybackMode(boolean overlay) {
		// strokeHandler must already exist, which requires createCanvas or setDocumentInfo to have
		// run first.
		strokeHandler.setOverlayMode(overlay);

		enqueueCommand(RenderMode.ReDrawing);
	}

	public final boolean showStrokes(int x, int y) {
		// Passing false looks up the stroke at x, y for restoring. When there is a hit, its area
		// is queued for a RestoreStrokeView repaint.
		StrokeRenderer stroke = strokeHandler.setStrokeState2(x, y, false);
		
		if (stroke != null) {
			IndexedStroke indexedStroke = new IndexedStroke(this, stroke);
			addIndexedStroke(restoreQueue, indexedStroke);

			enqueueCommand(RenderMode.RestoreStrokeView);
			return true;
		}

		return false;
	}

	public final void redraw() {

		// Nothing is queued while no render thread exists, so a redraw requested before the first
		// surfaceChanged is dropped.
		if(renderThread != null){
			enqueueCommand(RenderMode.ReDrawing);
		}
	}

	public final void drawSegment(com.minobex.document.model.Stroke2 stroke) {

		if(stroke != null){
			// Segments go to tempQueue, and TempDrawing draws them through addTempStrokes.
			DrawRequest request = new DrawRequest(this, stroke);
			synchronized(tempQueue)
			{
				tempQueue.add(request);
			}
			enqueueCommand(RenderMode.TempDrawing);
		}
	}

	public final void drawOverlayList(ArrayList strokeList) {
		// Draw the list as overlay strokes.
		if (strokeList != null){
			enqueueRequest(new DrawRequest(this, strokeList));
			enqueueCommand(RenderMode.OverlayDrawing);
		}
	}

	public final boolean hideStrokes(int x, int y) {
		// Same as showStrokes, but the hit stroke goes to removalQueue and is erased by
		// ClearStrokeView.
		StrokeRenderer stroke = strokeHandler.setStrokeState2(x, y, true);
		if (stroke != null) {
			IndexedStroke indexedStroke = new IndexedStroke(this, stroke);
			addIndexedStroke(removalQueue, indexedStroke);

			enqueueCommand(RenderMode.ClearStrokeView);
			return true;
		}

		return false;
	}

	/**
	 * Returns the id of the stroke under the touch point.
	 */
	public final long findStrokeAt(MotionEvent event) {
		Rect localRect = new Rect();
		// Converts the touch point to page coordinates by removing the scroll offset and the
		// view's top. For example, a touch at (300, 500) with offsets (-100, -200) and a visible
		// top of 150 maps to (400, 550).
		float posX_onDocument = event.getX() - offsetX;
		float posY_onDocument;
		
		if(getGlobalVisibleRect(localRect)){ // If it is visible on a screen
			posY_onDocument = event.getY() - offsetY - localRect.top; // event.getY() : local position on view
				
		}else{ // If it is invisible on a screen (invisible area)
			posY_onDocument = event.getY() - offsetY - ((View) this.getParent()).getTop(); // event.getY() : local position on view
		}
		
		return strokeHandler.hitTestId(posX_onDocument, posY_onDocument);
	}

	public final void clearAll() {

		// Holds lock for the whole reset, so no frame runs in between and sees half-cleared queues
		// or handlers.
		synchronized(lock){
			com.minobex.util.ErrorReporter.traceBegin();
			
			// Reset the view whenever cleared
			resetView();
			clearRequests();

			// save Draw Unit queue
			synchronized(savedQueue){
				// Saved requests are dropped without being released here.
				savedQueue.clear();
				Log.e(TAG,"[REMOVER] clearSavedDrawUnit() -- count of view -->" + savedQueue.size());
			}

			// remove queue
			synchronized(removalQueue)
			{
				removalQueue.clear();
			}

			synchronized(tempQueue){
				tempQueue.clear();
			}

			clearQueue(removalQueue);

			// restore queue
			clearQueue(restoreQueue);

			clearQueue(extraQueue);

			// Pending commands are dropped as well, so no queued frame runs against the cleared
			// handlers.
			clearCommands();
			
			if ( imageHandler != null){
				imageHandler.clearBackground();
			}
			
			if ( strokeHandler != null ){
				strokeHandler.reset();
			}
			
			documentInfo = null;
			backgroundImage = null;
			com.minobex.util.ErrorReporter.traceEnd();
		}
	}

	public final void drawNewStrokes(ArrayList Arr_Stroke)
	{
		if (Arr_Stroke != null){
			// These strokes take the savedQueue path and are drawn by addSavedStrokes.
			DrawRequest request = new DrawRequest(this, Arr_Stroke);
			synchronized(savedQueue){
				savedQueue.add(request);
			}
			enqueueCommand(RenderMode.SavedStrokeDrawing);
		}
	}

	/**
	 * Returns the overlay stroke under the touch point.
	 */
	public final StrokeRenderer findStroke(MotionEvent event) {
		Rect localRect = new Rect();
		float posX_onDocument = event.getX() - offsetX;
		float posY_onDocument;
		
		if(getGlobalVisibleRect(localRect)){ // If it is visible on a screen
			posY_onDocument = event.getY() - offsetY - localRect.top; // event.getY() : local position on view
				
		}else{ // If it is invisible on a screen (invisible area)
			posY_onDocument = event.getY() - offsetY - ((View) this.getParent()).getTop(); // event.getY() : local position on view
		}
		
		// Uses the same coordinate conversion as findStrokeAt, but hit-tests only the overlay
		// strokes.
		return strokeHandler.hitTestOverlay(posX_onDocument, posY_onDocument);
	}


	/**
	 * Stops the render thread and releases the drawing resources.
	 */
	public final synchronized void release() {
		com.minobex.util.ErrorReporter.traceEnter();
		
		try{
			if (renderThread != null){
				// The thread is asked to stop and then joined, so no frame is still drawing when
				// the bitmaps below are recycled.
				renderThread.requestStop();

				try{
					if (renderThread.isAlive()){
						renderThread.join();
					}
					else
						renderThread.interrupt();

				} catch (InterruptedException e){
					e.printStackTrace();
				}
				finally{
					// The reference is cleared even when join is interrupted, so the next
					// startRenderThread creates a fresh thread.
					renderThread = null;
					com.minobex.util.ErrorReporter.traceEnter();
				}

			}

			// Release object
			paint = null;
			
			// Release Background
			if ( imageHandler != null )
				imageHandler.reset();
			
			imageHandler = null;
			
			if(strokeHandler != null){
				strokeHandler.release();
			}
			strokeHandler = null;
			// Is set false before the bitmaps are recycled, so any later frame paints white
			// instead of touching them.
			cacheValid = false;

			// Release drawings
			if (strokeBitmap != null && !strokeBitmap.isRecycled()){
				strokeBitmap.recycle();
			}
			strokeBitmap = null;
			
			if (cacheBitmap != null && !cacheBitmap.isRecycled()){
				cacheBitmap.recycle();
			}
			cacheBitmap = null;

			screenCanvas = null;
			cacheCanvas = null;
		}
		finally{
			com.minobex.util.ErrorReporter.traceEnter();
		}
	}

	public final void setStrokeList(ArrayList arr_stroke){
		synchronized(lock){
			// arr_stroke must not be null, because its size is logged first; strokeHandler must
			// already exist.
			Log.d(TAG, "[#REDRAW#]"+ " SetStrokeList() -- arr_stroke's count --> " + arr_stroke.size() );
			strokeHandler.setStrokes(arr_stroke);
		}
	}

	@Override
	public final void onScaleEnd() {
	}

	@Override
	public final void recycleVelocityTracker() {
		
	}

	@Override
	public final void onScaleStart() {
		// Pending frames are dropped so scaling starts from a quick cached frame followed by one
		// full redraw.
		clearCommands();
		enqueueCommand(RenderMode.CacheDrawing);
		enqueueCommand(RenderMode.ReDrawing);
	}

	@Override
	public final void onScale(float offset_x, float offset_y, float zoomScale) {
		// Zoom and offset are written without taking lock, and only a cheap cached frame is
		// queued. Because the zoom differs from renderedScale, that frame shows the stretched
		// cache alone.
		zoom = zoomScale;
		setOffset(offset_x, offset_y);
		enqueueCommand(RenderMode.CacheDrawing);

	}

	@Override
	public final void onTouch(MotionEvent event) {
	}

	@Override
	public final void onDragStart(float x, float y) {
	}

	@Override
	public final void onTouchRelease(MotionEvent event) {
	}

	@Override
	public final void onDrag(float offset_x, float offset_y) {
		// Dragging applies only when zoomed in or when the fitted page is taller than the surface.
		// For example, a cacheHeight of 1527 on a 1200-high surface can be dragged at zoom 1.
		if (zoom != 1.0f || cacheHeight > surfaceHeight){

			setOffset(offset_x, offset_y);
			enqueueCommand(RenderMode.CacheDrawing);
		}
	}

	@Override
	public final void onDragEnd() {
		// Only acts when the page could be dragged; it queues a cached frame and then a full redraw.
		if (zoom != 1.0f || cacheHeight > surfaceHeight){

			// Pending drag frames are dropped, so the last offset gets one cached frame and then a
			// sharp full redraw.
			clearCommands();
			enqueueCommand(RenderMode.CacheDrawing);
			enqueueCommand(RenderMode.ReDrawing);
		}
	}

}
