/*
 * Runs a four-point pen calibration. Each advanceStep call stores the activity's current pen
 * position as the next corner, in the order upper-left, lower-left, upper-right, lower-right, and
 * redraws the calibration view through posted tasks. After the fourth corner it stores the
 * calibration with the pen connection for the current page index and saves an overlay document
 * record and background image under the document id. It then builds a Homography from the stored
 * corners to the stroke view. mapPenPoint uses that mapper, along with the zoom, offset and scale
 * fields, to turn pen coordinates into view coordinates.
 */
package com.rallavio.android.penhub.activity;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.DocumentManager;
import com.rallavio.android.penhub.data.BackgroundImage;
import com.rallavio.android.penhub.data.DocumentInfo;
import com.rallavio.android.penhub.data.ItemState;
import com.rallavio.android.penhub.overlay.DrawState;
import com.rallavio.android.penhub.overlay.Homography;
import com.rallavio.android.penhub.overlay.Point2D;
import com.rallavio.android.penhub.overlay.PenSample;
import com.rallavio.android.penhub.overlay.Quad;
import com.minobex.document.model.Position;

import java.util.Date;

public final class CalibrationController
{
	// Parent activity
    final StreamingViewerActivity activity;

	/**
	 * Calibration members
	 */
    private Context context;
	/**
	 * Corner positions in pen coordinates, filled in by advanceStep and passed to doCalibration;
	 * the constructor allocates them once and later calls overwrite them with set.
	 */
	private PointF upperLeft, upperRight;
	private PointF lowerLeft, lowerRight;
	/**
	 * Corner distances cast through int to short, so only the low 16 bits are kept and a distance
	 * above 32767 wraps to a negative value.
	 */
	private short calibrationWidth, calibrationHeight;
	PenSample calibration;
	/**
	 * Null until setupCoordinateMapper succeeds, and null again after a successful
	 * resetCalibration; while null, mapPenPoint returns coordinates unchanged.
	 */
	Homography mapper;
	private long documentId;			// key: Document (page)Id
	/**
	 * Text form of documentId, written into several text fields of the document record; it stays
	 * null until a nonzero id is set.
	 */
	private String documentIdText;
	/**
	 * Current calibration step; advanceStep moves it from NONE through START and then through the
	 * four GOT_ states.
	 */
	DrawState calibrationState;

	/**
	 * for coordinate conversion.
	 */
	float scale;
	/**
	 * The offsets and the zoom are set together by setOffsetAndZoom; mapPenPoint divides both the
	 * offsets and the point by zoom, so a zoom of 0 produces infinite or NaN positions.
	 */
	float offsetX;
	float offsetY;
	float zoom;
	/**
	 * Key under which calibration data is stored on, and read from, the pen connection.
	 */
	private int pageIndex;
	
    public CalibrationController(StreamingViewerActivity activity, Context context, long documentId)
    {
    	this.activity = activity;
    	this.documentId = 0;
    	this.documentIdText = null;
    	this.calibrationState = DrawState.NONE;
    	this.calibrationWidth = 0;
    	this.calibrationHeight = 0;
		this.scale = 1.0f;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.zoom = 1.0f;
		this.pageIndex = 0;
    	this.context = context;

		if (documentId != 0)
			setDocumentId(documentId);

		upperLeft = new PointF();
		upperRight = new PointF();
		lowerLeft = new PointF();
		lowerRight = new PointF();
    }

	/**
	 * Map a pen coordinate to a view coordinate, taking offset, zoom and page scale into account.
	 */
	static Point2D mapPenPoint(CalibrationController controller, short x, short y)
	{
		Point2D point;
		// Without a mapper the raw pen coordinates are returned, with no zoom, offset or scale
		// applied.
		if (controller.mapper == null) {
			point = new Point2D(x, y);
		} else {
			point = controller.mapper.project(x, y);
			DocumentInfo docInfo = controller.activity.penHubManager.findDocumentInfo(controller.activity.pageController.getCurrentDocId());
			// Undo the zoom first, then subtract the offset in the same unzoomed units. For
			// example, zoom 2, offsetX 40 and a projected x of 300 give 300 / 2 = 150, minus 40 /
			// 2 = 20, which is 130; scale 20 then makes it 2600 before the shift below.
			float shiftX = controller.offsetX / controller.zoom;
			float shiftY = controller.offsetY / controller.zoom;
			point.x /= (double) controller.zoom;
			point.y /= (double) controller.zoom;
			point.x -= (double) shiftX;
			point.y -= (double) shiftY;
			point.x *= (double) controller.scale;
			point.y *= (double) controller.scale;
			// When a page scale is active and the current document's info was found, its
			// orientation and dpi are added to the shifts of 5 and 20; otherwise only 5 and 20 are
			// added.
			if (controller.scale != 1.0f && docInfo != null) {
				point.x += (double) (docInfo.orientation + 5);
				point.y += (double) (docInfo.dpi + 20);
			} else {
				point.x += 5.0;
				point.y += 20.0;
			}
		}
		return point;
	}
	
    private PenSample doCalibration(PointF pTopLeft, PointF pBottomLeft, PointF pTopRight, PointF pBottomRight, short width, short height)
	{
		Log.d(TAG, "[601_CAL] doCalibration");
		// The measured size is enlarged by 200 in each direction before it is stored; the short
		// cast wraps if the sum passes 32767.
		short inflated_width = (short) (width + 200);
        short inflated_height = (short) (height + 200);
		calibration = new PenSample(pTopLeft, pBottomLeft, pTopRight, pBottomRight, inflated_width, inflated_height);
        // Stored under the current page index, which is where setupCoordinateMapper reads it back.
        activity.penConnection.setOverlayCalData(calibration, pageIndex);

        /**
         * Create and save page for given document
         */
        DocumentInfo documentInfo = new DocumentInfo();
        // Fixed record describing the overlay page; the document id also serves as the created and
        // modified times, and its text form fills category, keywords and language.
        documentInfo.version = 1000;
        documentInfo.title = "OverlayDoc";
        documentInfo.date = new Date();
        documentInfo.fileName = "Memo";
        documentInfo.subject = "1000";
        documentInfo.description = "1";
        documentInfo.creator = "Overlay";
        documentInfo.pageWidth = 5600;
        documentInfo.pageHeight = 7920;
        documentInfo.paperSize = 1;
        documentInfo.orientation = 0;
        documentInfo.dpi = 0;
        documentInfo.createdTime = documentId;
        documentInfo.category = documentIdText;
        documentInfo.modifiedTime = documentId;
		documentInfo.keywords = documentIdText;
		documentInfo.pageCount = 0;
		documentInfo.state = ItemState.Use;
		documentInfo.language = documentIdText;
		// Registered in the page controller's map before saving, so the in-memory entry exists
		// even when the save returns null or throws.
		activity.pageController.pageInfoMap.put(documentId, documentInfo);
		/**
		 *	Store the document info for this new overlay document
		 */
        try {
			// A null result is logged as a failure; neither a null result nor an exception stops
			// the background image step below.
			if (activity.penHubManager.saveDocumentInfo(documentInfo, documentId) == null) {
				Log.e(TAG, "[OVERLAY] createOverlayDocInfo() failed to create overlay document");
			}
		} catch (Exception e) {
			Log.e(TAG, "[OVERLAY] Exception@createOverlayDocInfo()");
			e.printStackTrace();
		} 
        // When this returns null, no image is registered or saved for the page.
        BackgroundImage info = DocumentManager.createBackgroundImage(AppPaths.overlayPngPath);
        if (info != null) {
        	activity.pageController.pageImageMap.put(documentId, info);
        	activity.penHubManager.savePageFile(documentInfo, info);
        }

		return calibration;
	}

    final boolean setupCoordinateMapper()
    {
        // Reads the calibration back from the connection instead of using the field, so a mapper
        // exists only if the connection holds data for pageIndex.
        calibration = activity.penConnection.getOverlayCalData(pageIndex);
        // The target quad is the stroke view inset by 100 pixels on each side; a 1000 by 800 view
        // maps to the rectangle from (100,100) to (900,700).
        mapper = calibration == null ? null : new Homography(new Quad(calibration.pointA, calibration.pointC, calibration.pointB, calibration.pointD), new Quad(new RectF(100, 100, activity.penStrokeView.getWidth() - 100, activity.penStrokeView.getHeight() - 100)));
        return mapper != null;
    }
    
	public final void resetCalibration()
	{
		// State is cleared only when the connection reports a successful reset; on false, the
		// mapper and the step are left as they were.
		if(activity.penConnection.resetOverlayCalData())
		{
			mapper = null;
			activity.mapperReady = false;
			calibrationState = DrawState.NONE;
			activity.calView.setDrawState(calibrationState);
		}
	}

	/**
	 * Changes only the offsets and leaves zoom unchanged.
	 */
	public final void setOffset(float x, float y) {
		this.offsetX = x;
		this.offsetY = y;
	}
	
	public final void setOffsetAndZoom(float x, float y, float zoom) {
		this.offsetX = x;
		this.offsetY = y;
		this.zoom = zoom;
	}
	
	public final void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	/**
	 * Set documentId and keep it for the time of the calibration.
	 *
	 * @param documentId
	 */
	public final void setDocumentId(long documentId) {
		// A zero id is ignored, so any earlier id and its text are kept.
		if (documentId != 0) {
			 this.documentId = documentId;
			 this.documentIdText = new Position(documentId).toString();
		}
	}
	
	/**
	 * Scale the screen size to the document's page size and keep the scale ratio. 
	 * 
	 * @param docInfo
	 */
	public final void setScaleFor(DocumentInfo docInfo)
	{
		// Falls back to a page width of 5600 when docInfo is null. For example, 5600 / view width
		// 280 gives a scale of 20.
		this.scale = (docInfo != null ? docInfo.pageWidth : 5600.0f) / activity.width;		
	}

	/**
	 * Reset the scale to 1.
	 */
	public final void resetScale()
	{
		this.scale = 1.0f;
	}
	
	/**
	 * Takes one step per call. NONE moves to START, and each later state stores the activity's
	 * calX and calY as the next corner. The call that stores the fourth corner also runs
	 * calibration and mapper setup, and it returns true only if the mapper was built. Calls made
	 * while the state is GOT_RBP repeat that final block with the same corners.
	 */
	public final boolean advanceStep()
    {
    	if (calibrationState == DrawState.NONE)
    	{
    		calibrationState = DrawState.START;
    		activity.calView.setDrawState(DrawState.START);
    		// UI work is posted to the activity handler instead of run inline.
    		activity.handler.post(new StartCalibrationRunnable(this));
    	}
    	else if(calibrationState == DrawState.START)
    	{
    		Log.d(TAG, "[601_CAL] CAL_STEP:UPPER_LEFT ==> cal_x : cal_y = " + (int) activity.calX + " : " + (int) activity.calY);
    		upperLeft.set((float) activity.calX, (float) activity.calY);                             
			calibrationState = DrawState.GOT_LTP;
			activity.calView.setDrawState(DrawState.GOT_LTP);
			activity.handler.post(new RedrawAfterUpperLeftRunnable(this));
    	}
    	else if(calibrationState == DrawState.GOT_LTP)
    	{
    		Log.d(TAG, "[601_CAL] CAL_STEP:LOWER_LEFT ==> cal_x : cal_y = " + (int) activity.calX + " : " + (int) activity.calY);
    		lowerLeft.set((float) activity.calX, (float) activity.calY);
			calibrationState = DrawState.GOT_LBP;
			activity.calView.setDrawState(DrawState.GOT_LBP);
			activity.handler.post(new RedrawAfterLowerLeftRunnable(this));
    	}
    	else if(calibrationState == DrawState.GOT_LBP)
    	{
    		Log.d(TAG, "[601_CAL] CAL_STEP:UPPER_RIGHT ==> cal_x : cal_y = " + (int) activity.calX + " : " + (int) activity.calY);
			upperRight.set((float) activity.calX, (float) activity.calY);
			calibrationState = DrawState.GOT_RTP;
			activity.calView.setDrawState(DrawState.GOT_RTP);
			activity.handler.post(new RedrawAfterUpperRightRunnable(this));
    	}
    	else if(calibrationState == DrawState.GOT_RTP)
    	{
    		Log.d(TAG, "[601_CAL] CAL_STEP:LOWER_RIGHT ==> cal_x : cal_y = " + (int) activity.calX + " : " + (int) activity.calY);
			lowerRight.set((float) activity.calX, (float) activity.calY);
			calibrationState = DrawState.GOT_RBP;
    		activity.calView.setDrawState(DrawState.GOT_RBP);
    		activity.handler.post(new RedrawAfterLowerRightRunnable(this));
    	}
		
		boolean return_value = false;
		
		if (calibrationState == DrawState.GOT_RBP)
		{
			// Width is the distance from upper-left to upper-right, and height is the distance
			// from upper-left to lower-left, truncated. Corners at (100,100) and (400,500) give
			// 500.
			double new_width = Math.sqrt(Math.pow(Math.abs(upperRight.x - upperLeft.x), 2) + Math.pow(Math.abs(upperRight.y - upperLeft.y), 2));
			calibrationWidth = (short) (int) new_width;
			double new_height = Math.sqrt(Math.pow(Math.abs(lowerLeft.x - upperLeft.x), 2) + Math.pow(Math.abs(lowerLeft.y - upperLeft.y), 2));
			calibrationHeight = (short) (int) new_height;
			
			doCalibration(upperLeft, lowerLeft, upperRight, lowerRight, calibrationWidth, calibrationHeight);
            activity.mapperReady = setupCoordinateMapper();
			if (!activity.mapperReady)
			{
				Log.e(TAG, "[601_CAL] Failed to set the coordinate mapper");
			}
			else
			{
				return_value = true;
			}
			
            activity.handler.post(new FinishCalibrationRunnable(this));
            // calibrating is cleared and the finish task is posted even when building the mapper
            // failed.
            activity.calibrating = false;
		}
		
		return return_value;
    }
	
    private static final String TAG = "StreamingViewerActivity";
}
