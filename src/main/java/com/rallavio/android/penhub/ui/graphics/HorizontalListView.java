/*
 * Shows adapter items side by side in a horizontally scrolling row and keeps only the children
 * that are on screen. Gestures and the data observer only change state (scrollX, dataChanged) and
 * request a layout. onLayout then clamps the scroll, drops children that scrolled out, fetches new
 * ones from the adapter on either side while reusing the dropped views, and positions them. While
 * a fling is running, each layout posts a runnable that requests the next one, which drives the
 * animation.
 */
package com.rallavio.android.penhub.ui.graphics;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView {
    protected ListAdapter adapter;
    private GestureDetector gestureDetector;
    /**
     * Scroll offset wanted by gestures or the scroller; layoutScrollX is the offset the children
     * were last laid out for, and the difference between the two is how far the children move in
     * the next layout.
     */
    protected int scrollX;
    protected int layoutScrollX;
    protected Scroller scroller;
    public boolean scrollable = true;
    /**
     * Adapter position just left of the first child (-1 when the first child is item 0);
     * lastPosition is one past the rightmost child.
     */
    int firstPosition = -1;
    private int lastPosition = 0;
    /**
     * Stays at Integer.MAX_VALUE until the last adapter item has been laid out and its right edge
     * is known.
     */
    private int maxScrollX = Integer.MAX_VALUE;
    /**
     * Left edge of the first child in view coordinates; it grows when left children are removed
     * and shrinks when new ones are prepended, so the children that stay do not jump.
     */
    private int leftOffset = 0;
    private Queue recycler = new LinkedList<>();
    boolean dataChanged = false;
    private Context context;
    private int unusedCounter = 0;
    private int lastOrientation = -1;

    private final DataSetObserver dataSetObserver = new ListDataObserver(this);
    Runnable layoutRunnable = new RelayoutRunnable(this);
    private final GestureDetector.OnGestureListener gestureListener = new HorizontalGestureListener(this);
    AdapterView.OnItemSelectedListener onItemSelectedListener;
    AdapterView.OnItemClickListener onItemClickListener;
    AdapterView.OnItemLongClickListener onItemLongClickListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        reset();
    }

    /**
     * A position of -1 appends on the right and 0 prepends on the left; the child may be as wide
     * and as tall as the list itself.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }

        addViewInLayout(child, viewPos, params, true);
        int itemWidth = getWidth();
        int itemHeight = getHeight();
        int widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST);

        child.measure(widthSpec, heightSpec);
    }

    /**
     * Also replaces the Scroller and GestureDetector, which drops any running fling; children are
     * left in place, so resetList removes them as well.
     */
    private synchronized void reset() {
        firstPosition = -1;
        lastPosition = 0;
        leftOffset = 0;
        scrollX = layoutScrollX = 0;
        maxScrollX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    final synchronized void resetList() {
        reset();
        removeAllViewsInLayout();
        requestLayout();
    }

    public final void setListAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        this.adapter = adapter;
        if (this.adapter != null)
            this.adapter.registerDataSetObserver(dataSetObserver);
        resetList();
    }

    protected final boolean stopFling() {
        scroller.forceFinished(true);
        return true;
    }

    protected final boolean fling(float velocityX) {
        synchronized (this) {
            scroller.fling(scrollX, 0, (int) -velocityX, 0, 0,
                    maxScrollX, 0, 0);
        }
        requestLayout();

        return true;
    }

    /**
     * Children see each event first, but the gesture detector gets every event too, so a drag that
     * starts on a child still scrolls the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        handled |= super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int aleft, int atop,
                                         int aright, int abottom) {
        int childLeft;
        int childCount;

        super.onLayout(changed, aleft, atop, aright, abottom);

        if (adapter == null)
            return;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
        int orientation = dis.getOrientation();
        boolean isPortrait = orientation == Surface.ROTATION_0;

        // the scroll limit must be recomputed after rotating back
        if (isPortrait & lastOrientation == 1) {
            maxScrollX = Integer.MAX_VALUE;
            lastOrientation = 0;
        }

        lastOrientation = orientation;

        // After a data change, all children are dropped and rebuilt from item 0 while the old
        // scroll offset is kept. With 200-pixel items, a 500-pixel width and an old offset of 300,
        // items are added until the right edge reaches 800, giving four children with the first
        // starting at -300.
        if (dataChanged) {
            int oldCurrentX = layoutScrollX;
            reset();
            removeAllViewsInLayout();
            scrollX = oldCurrentX;
            dataChanged = false;
        }

        if (scroller.computeScrollOffset()) {
            int scrollx = scroller.getCurrX();
            scrollX = scrollx;
        }

        // Clamping at either end also stops the fling, so it does not keep posting layouts at the
        // edge.
        if (scrollX <= 0) {
            scrollX = 0;
            scroller.forceFinished(true);
        }
        if (scrollX >= maxScrollX) {
            scrollX = maxScrollX;
            scroller.forceFinished(true);
        }

        // Distance to move the children; scrolling from 100 to 130 gives -30, which shifts every
        // child 30 pixels left.
        int dx = layoutScrollX - scrollX;

        // delete extra views on the left side
        View child = getChildAt(0);
        // A child whose right edge would be at or left of 0 after the shift is recycled, and its
        // width goes into leftOffset so the next child takes its place.
        while (child != null && (child.getRight() + dx) <= 0) {
            leftOffset += child.getMeasuredWidth();
            recycler.offer(child);
            removeViewInLayout(child);

            firstPosition++;
            child = getChildAt(0);
        }

        // delete extra views on the right side
        child = getChildAt(getChildCount() - 1);
        while (child != null && (child.getLeft() + dx) >= getWidth()) {
            recycler.offer(child);
            removeViewInLayout(child);
            lastPosition--;
            child = getChildAt(getChildCount() - 1);
        }

        // add views to the right side
        child = getChildAt(getChildCount() - 1);

        int currentRight = child != null ? child.getRight() : 0;
        while ((currentRight + dx < getWidth())
                && lastPosition < adapter.getCount()) {
            View convertView = adapter.getView(lastPosition,
                    (View) recycler.poll(), this);
            addAndMeasureChild(convertView, -1);
            currentRight += convertView.getMeasuredWidth();

            // Once the last item is added, the scroll limit is the offset that puts its right edge
            // at the view's right edge. A right edge of 1200 at offset 0 in a 500-pixel view gives
            // 700; the limit becomes 0 when everything fits.
            if (lastPosition == adapter.getCount() - 1) {
                maxScrollX = layoutScrollX + currentRight - getWidth();
            }

            if (maxScrollX < 0) {
                maxScrollX = 0;
            }

            lastPosition++;
        }

        // add views to the left side
        child = getChildAt(0);
        int currentLeft = child != null ? child.getLeft() : 0;
        // Prepends earlier items while a gap remains on the left, moving leftOffset left by each
        // new width.
        while ((currentLeft + dx > 0) && firstPosition >= 0) {
            View convertView = adapter.getView(firstPosition,
                    (View) recycler.poll(), this);
            addAndMeasureChild(convertView, 0);
            currentLeft -= convertView.getMeasuredWidth();
            firstPosition--;
            leftOffset -= convertView.getMeasuredWidth();
        }

        childCount = getChildCount();
        if (childCount > 0) {
            // Children are placed end to end from leftOffset after this layout's shift is applied,
            // with each child's right padding added as a gap.
            leftOffset += dx;
            childLeft = leftOffset;
            for (int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth,
                        child.getMeasuredHeight());
                childLeft += childWidth + child.getPaddingRight();
            }
        }

        // Records the offset now shown so that the next layout moves children only by the new
        // change.
        layoutScrollX = scrollX;

        // Posting a relayout keeps the fling animating until the scroller finishes or hits an
        // edge.
        if (!scroller.isFinished()) {
            post(layoutRunnable);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The cast fails with a ClassCastException for an adapter that is not a ListAdapter.
        setListAdapter((ListAdapter) adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(
            AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(
            AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
    }
}
