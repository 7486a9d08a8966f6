/*
 * Shows an Adapter's pages one at a time as a pageable, zoomable reader, laid out side by side or,
 * when the shared vertical flag is set, stacked top to bottom. Touches go to a
 * ScaleGestureDetector and a GestureDetector whose callbacks here change offsetX/offsetY and the
 * static scale and then request a layout. onLayout applies that pending offset, moves
 * displayedViewIndex by one when the page passes half the screen, recycles views beyond the
 * current page's neighbours, and places the current page and its neighbours. Snaps and flings run
 * on a Scroller that run() steps, reposting itself and feeding the same offsets until it stops and
 * a settled hook is posted. Subclasses react through the empty protected hooks.
 */
package com.talvarex.evrorex.pdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.talvarex.evrorex.fragment.RelatedMagazinesSheet;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Acts as its own gesture, double-tap and scale listener, and as the Runnable that steps the
 * Scroller. scale, minScale, vertical and touchLocked are static, so every instance in the process
 * shares them.
 */
public class ReaderView extends AdapterView<Adapter> implements
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener, Runnable {

    /**
     * Zoom factor applied on top of the fit-to-screen size in measureToFit; compared with minScale
     * throughout to tell whether the page is zoomed.
     */
    public static float scale = 1;
    /**
     * Lower clamp for pinch zoom, and the value that double-tap, zoomToRect and onFling treat as
     * unzoomed.
     */
    public static float minScale = 1;
    /**
     * Upper clamp for pinch zoom; starts at 7.5 and is set to 6.5 by onFling once a swipe reaches
     * the page's limit on that side.
     */
    private static float maxScale = 7.5f;
    public static float zoomLimit = 2.1f;
    /** Least scale of one page shown alone where two would fit: the reader's single-page minimum. */
    public static float doublePageScale = zoomLimit;
    /**
     * Written by zoomToRect as the ratio that fits a rectangle, reset to 2.5 by double-tap
     * zoom-out, and set from outside through setmScale.
     */
    public float fitScale = 2.0f;
    // flags
    private boolean resetPending;
    /**
     * True between ACTION_DOWN and ACTION_UP; while set, onLayout does not fully snap the page
     * into its pan range and run() posts no settled callback.
     */
    private boolean touching;
    /**
     * True between onScaleBegin and onScaleEnd; onTouchEvent withholds events from the
     * GestureDetector meanwhile, so a pinch does not also scroll or fling.
     */
    private boolean scaling;
    /**
     * true stacks pages top to bottom and turns pages on vertical movement; false lays them side
     * by side. Being static, it affects all instances.
     */
    public static boolean vertical;
    /**
     * When true, onInterceptTouchEvent leaves touches to the children and double-tap zoom is
     * ignored; init resets it to false.
     */
    public static boolean touchLocked;
    /**
     * While true, onTouchEvent consumes nothing and a long press starts no text selection.
     */
    public boolean buttonVisible;
    /**
     * Set to true by scrollToView; not read or cleared in this class.
     */
    public boolean snapping = false;
    /**
     * Cast to PDFActivity for the view mode and zoom-reset calls, so a Context of any other type
     * fails with ClassCastException on those paths.
     */
    private Context context;
    private String magazineId;
    private String issueId;
    /**
     * Page order flag: "1" puts the next page to the left and is forced when the default locale is
     * right-to-left; any other value puts the next page to the right.
     */
    private String direction;
    private Handler handler;
    /**
     * Source of pages and of the page count; replaced by setAdapter and refreshViewAt.
     */
    public Adapter adapter;
    // position and scroll
    public int displayedViewIndex;
    /**
     * Pending shift in pixels from drags, Scroller steps and zoom focus; onLayout adds it to the
     * current page's position and then zeroes it, so it only holds movement since the last layout.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Scroller position already consumed by the previous run() step; zeroed before each
     * startScroll or fling, which both start at 0,0, so each step adds only the new delta.
     */
    private int lastScrollX;
    private int lastScrollY;
    // detectors and scroller
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Scroller scroller;
    /**
     * Set by zoom changes that must not turn the page; onLayout skips the page-switch test while
     * it is true and clears it at the end of that pass.
     */
    private boolean skipPageSwitch = false;
    /**
     * Set when a pinch begins and cleared on ACTION_UP, so drags and flings later in the same
     * gesture do not move the page.
     */
    private boolean suppressScroll;
    /**
     * Attached page views keyed by adapter position; the raw SparseArray needs a cast to View on
     * every read.
     */
    private final SparseArray views = new SparseArray(3);
    /**
     * Detached views, handed back to the adapter as convertView by getCached, oldest first.
     */
    private final LinkedList recycledViews = new LinkedList();

    /**
     * Ignores the passed direction and uses "1" whenever the default locale lays text out right to
     * left.
     */
    public ReaderView(final Context context, final String direction, String magazineId, String issueId) {
        super(context);
        int layoutDir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        if (layoutDir == View.LAYOUT_DIRECTION_RTL) {
            this.init(context, "1", magazineId, issueId);
        } else {
            this.init(context, direction, magazineId, issueId);
        }
    }

    /**
     * Checks the pan range from getViewBounds against the swipe. Diagonal (0) needs the range rect
     * to contain 0,0; rightwards (2) needs the highest x shift at or above 0, which for a page
     * wider than the screen means its left edge is at or left of the screen's left; leftwards (1)
     * needs the lowest x shift at or below 0; downwards (4) and upwards (3) test the highest and
     * lowest y shift the same way. getSwipeDirection only returns 0..4, so the default branch is
     * not reached from there.
     */
    private boolean isAtEdge(final Rect bounds, final float velocityX, final float velocityY) {
        switch (this.getSwipeDirection(velocityX, velocityY)) {
            case 0: {
                return bounds.contains(0, 0);
            }
            case 4: {
                return bounds.bottom >= 0;
            }
            case 3: {
                return bounds.top <= 0;
            }
            case 2: {
                return bounds.right >= 0;
            }
            case 1: {
                return bounds.left <= 0;
            }
            default: {
                throw new NoSuchElementException();
            }
        }
    }

    /**
     * Adds the view as child 0 through addViewInLayout with requests suppressed, so no further
     * layout is queued, records it under its adapter position and measures it for the current
     * scale. A view without layout params gets WRAP_CONTENT on both axes.
     */
    private void attachView(final int displayedViewIndex, final View view) {
        LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        this.addViewInLayout(view, 0, params, true);
        this.views.append(displayedViewIndex, view);
        this.measureToFit(view);
    }

    // 0: diagonal, 1: leftwards, 2: rightwards, 3: upwards, 4: downwards
    private int getSwipeDirection(final float velocityX, final float velocityY) {
        View view;
        // While scale is exactly 1 and the page is not a WebPageView, only the paging axis counts
        // and the result is never diagonal: vertically the sign of velocityY picks down (positive)
        // or up, otherwise velocityX picks right (positive) or left, with zero counting as up or
        // left. Otherwise an axis wins only when its speed is more than twice the other's: vx 900,
        // vy 400 gives 2, but vx 500, vy 400 gives 0.
        if (scale == 1 && !((view = (View) this.views.get(this.displayedViewIndex)) instanceof WebPageView)) {
            if (vertical) {
                if (velocityY > 0) {
                    if (velocityY > 0) {
                        return 4;
                    }
                    return 3;
                } else if (velocityY > 0) {
                    return 4;
                } else {
                    return 3;
                }
            } else if (velocityX > 0) {
                if (velocityX > 0) {
                    return 2;
                }
                return 1;
            } else if (velocityX > 0) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if (Math.abs(velocityX) > Math.abs(velocityY) * 2) {
                if (velocityX > 0) {
                    return 2;
                }
                return 1;
            } else if (Math.abs(velocityY) > Math.abs(velocityX) * 2) {
                if (velocityY > 0) {
                    return 4;
                }
                return 3;
            } else {
                return 0;
            }
        }
    }

    /**
     * Maps the view's drawing rect into the group's coordinates and returns its top-left, or 0,0
     * for a null view; onLongPress subtracts it to turn touch points into selection-overlay
     * coordinates.
     */
    private PointF getViewOffset(final View view, final ViewGroup viewGroup) {
        final PointF pointF = new PointF();
        if (view != null) {
            final Rect rect = new Rect();
            view.getDrawingRect(rect);
            viewGroup.offsetDescendantRectToMyCoords(view, rect);
            pointF.x = (float) rect.left;
            pointF.y = (float) rect.top;
        } else {
            pointF.x = 0;
            pointF.y = 0;
        }
        return pointF;
    }

    /**
     * Picks the shift nearest zero inside a getPanBounds range: x is max(0, left) capped at right,
     * y likewise. Ranges -1000..0 give 0, so a page already covering the screen stays put;
     * -300..-50 gives -50; a collapsed 100..100 gives 100.
     */
    private Point clampPoint(final Rect rect) {
        return new Point(
                Math.min(Math.max(0, rect.left), rect.right),
                Math.min(Math.max(0, rect.top), rect.bottom)
        );
    }

    /**
     * Returns the oldest recycled view, or null when none is queued; obtainView passes either to
     * the adapter as convertView.
     */
    private View getCached() {
        if (this.recycledViews.size() == 0) {
            return null;
        }
        return (View) this.recycledViews.removeFirst();
    }

    /**
     * Returns the shared static scale, not fitScale.
     */
    public static float getmScale() {
        return scale;
    }
    /**
     * Returns the range of extra shift that keeps a view laid out at left/top/right/bottom
     * covering the screen: left..right for x, top..bottom for y. When the view is narrower or
     * shorter than the screen, both ends collapse to the shift that centres it. Example: width
     * 1000 and a view at 100..700 give maxX 300 and minX -100, both collapsed to 100, which moves
     * the view to 200..800.
     */
    private Rect getPanBounds(final int left, final int top, final int right, final int bottom) {
        int maxX = this.getWidth() - right;
        int minX = -left;
        int maxY = this.getHeight() - bottom;
        int minY = -top;
        if (maxX > minX) {
            maxX = (maxX + minX) / 2;
            minX = maxX;
        }
        if (maxY > minY) {
            maxY = (maxY + minY) / 2;
            minY = maxY;
        }
        // Arguments are ordered so the Rect's left and right hold the lowest and highest x shift
        // and its top and bottom the lowest and highest y shift, which clampPoint and isAtEdge
        // read as ranges.
        return new Rect(maxX, maxY, minX, minY);
    }

    /**
     * Pan range for the view at its laid-out position plus the pending offsetX/offsetY, that is,
     * where the next layout would place it.
     */
    private Rect getViewBounds(final View view) {
        return this.getPanBounds(view.getLeft() + this.offsetX, view.getTop() + this.offsetY, view.getLeft() + view.getMeasuredWidth() + this.offsetX, view.getTop() + view.getMeasuredHeight() + this.offsetY);
    }

    /**
     * Stores identifiers and direction and builds both detectors and the Scroller. new Handler()
     * binds to the constructing thread's Looper, and resetting the static touchLocked unlocks
     * touch for all instances.
     */
    private void init(final Context context, final String direction, final String magazineId, final String issueId) {
        this.context = context;
        this.handler = new Handler();
        touchLocked = false;
        this.gestureDetector = new GestureDetector((GestureDetector.OnGestureListener) this);
        this.scaleDetector = new ScaleGestureDetector(context, (ScaleGestureDetector.OnScaleGestureListener) this);
        this.scroller = new Scroller(context);
        this.direction = direction;
        this.magazineId = magazineId;
        this.issueId = issueId;
    }

    /**
     * First measured unspecified to get its natural size, then forced to exactly that size times
     * the fit ratio times scale. Example: a 1080x1920 screen
     * and a 540x1000 page give fitZoom min(2.0, 1.92) = 1.92, so 1036x1920 at scale 1 and
     * 2592x4800 at 2.5. Before the first layout the width is 0, so the view measures 0.
     */
    private void measureToFit(final View view) {
        // A spec of 0 is UNSPECIFIED with size 0, which lets the page report its natural size
        // before the fit ratio is taken.
        view.measure(0, 0);
        final float fitZoom = Math.min(this.getWidth() / (float) view.getMeasuredWidth(), this.getHeight() / (float) view.getMeasuredHeight());
        // OR-ing EXACTLY into the scaled size builds each MeasureSpec by hand; the (int) cast
        // truncates, so 1036.8 becomes 1036.
        view.measure(((int) (view.getMeasuredWidth() * fitZoom * scale)) | View.MeasureSpec.EXACTLY, ((int) (view.getMeasuredHeight() * fitZoom * scale)) | View.MeasureSpec.EXACTLY);
    }

    /**
     * Posts onViewSettled to the message queue instead of calling it, so the hook runs after the
     * current touch or layout pass has returned.
     */
    private void dispatchSettled(final View selectedView) {
        this.post(new Runnable() {
            @Override
            public void run() {
                ReaderView.this.onViewSettled(selectedView);
            }
        });
    }

    /**
     * Posted the same way, so a subclass reacting to the change runs after onLayout has finished
     * placing views.
     */
    private void dispatchChanged(final View selectedView) {
        this.post(new Runnable() {
            @Override
            public void run() {
                ReaderView.this.onViewChanged(selectedView);
            }
        });
    }

    private void showRelatedMagazineDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.hasActiveTransport(ReaderView.this.getContext())) {
                    RelatedMagazinesSheet relatedMagazinesSheet = RelatedMagazinesSheet.newInstance(magazineId, issueId);
                    boolean isFreeSub = UserPrefs.getInstance(getContext()).getBoolean("ispreview", true);
                    if (!isFreeSub)
                        relatedMagazinesSheet.show(((PDFActivity) getContext()).getSupportFragmentManager(), "RelatedMagazine");
                }
            }
        }, 200);
    }

    /**
     * After 200 ms, feeds this view a synthetic ACTION_UP at the original coordinates through
     * onTouchEvent, which clears touching and suppressScroll and runs the lift handling; the
     * synthetic event is recycled once handled.
     */
    private void replayTouchUp(final MotionEvent event) {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MotionEvent upEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP,
                        event.getX(),
                        event.getY(),
                        0
                );

                ReaderView.this.onTouchEvent(upEvent);
                upEvent.recycle();
            }
        }, 200);
    }

    /**
     * Animates the pending offset so the given view lands at the nearest spot inside its pan
     * range, and starts run() stepping the Scroller. When no shift is needed it returns before
     * scrolling, but snapping is already true. Example: a clamp point of 200,0 scrolls 200 px to
     * the right over 600 ms in view mode 1, or over 900 ms in any other mode.
     */
    private void scrollToView(final View view) {

        this.snapping = true;
        // A SubscribeViewLayout in view mode 1 first drops the shared scale to minScale.
        if (view instanceof SubscribeViewLayout) {
            if (((PDFActivity) context).getViewMode() == 1) {
                scale = minScale;
            }
        }

        final Point clampPoint = this.clampPoint(this.getViewBounds(view));
        if (clampPoint.x == 0 && clampPoint.y == 0) {
            return;
        }

        this.lastScrollY = 0;
        this.lastScrollX = 0;
        if (((PDFActivity) context).getViewMode() == 1) {
            this.scroller.startScroll(0, 0, clampPoint.x, clampPoint.y, 600);
        } else {
            this.scroller.startScroll(0, 0, clampPoint.x, clampPoint.y, 900);
        }
        this.post(this);
    }

    private Point getCenterOffset(final View view) {
        return new Point(Math.max((this.getWidth() - view.getMeasuredWidth()) / 2, 0), Math.max((this.getHeight() - view.getMeasuredHeight()) / 2, 0));
    }


    /**
     * Flips the shared orientation, which affects every reader instance, and requests a layout so
     * pages are placed along the new axis.
     */
    public void toggleVertical() {
        if (vertical) {
            vertical = !vertical;
        } else {
            vertical = true;
        }
        this.requestLayout();
    }

    /**
     * Zooms so that rect, in the page view's pixel coordinates, fits the page, but only from the
     * unzoomed state. Returns true when it zoomed; false when no page is attached, the page is a
     * WebPageView or SubscribeViewLayout, or it is already zoomed.
     */
    public boolean zoomToRect(MotionEvent event, RectF rect) {

        View view = (View) this.views.get(this.displayedViewIndex);
        if (view == null || view instanceof WebPageView || view instanceof SubscribeViewLayout) {
            return false;
        }
        final PDFPageView pageView = (PDFPageView) this.getDisplayedView();

        int viewWidth = pageView.getWidth();
        int viewHeight = pageView.getHeight();

        float rectWidth = rect.width();
        float rectHeight = rect.height();

        float viewAspect = (float) viewWidth / viewHeight;
        float rectAspect = rectWidth / rectHeight;

        boolean fitWidth = (viewWidth > viewHeight) ? true : false;
        if (rectAspect > (fitWidth ? (float) viewHeight / viewWidth : viewAspect)) {
            // rect is wider (relative to height) than image
            fitScale = (float) viewWidth / rectWidth;
        } else {
            // rect is taller (relative to width) than image
            fitScale = (float) viewHeight / rectHeight;
        }
        // The final fit is the smaller of the two ratios, so the whole rect stays visible: a
        // 1000x1500 page and a 200x500 rect give min(5, 3) = 3.
        fitScale = Math.min((float) viewWidth / rectWidth, (float) viewHeight / rectHeight);

        if (scale == minScale) {
            float previousScale = scale;
            scale = fitScale;
            // Ratio of new to old scale; selection overlays are scaled by this step, not by the
            // absolute value. From minScale 1 to a fit of 3 it is 3.
            float relativeScaleDelta = fitScale / previousScale;
            // Selection moves to the zoom overlay and the full-page overlay is switched off before
            // prepareForZoom runs.
            TextSelectionView selectionView = pageView.zoomSelectionView;
            if (selectionView != null) {
                selectionView.selectionActive = true;
            }
            pageView.pageSelectionView.selectionActive = false;
            pageView.prepareForZoom();
            Log.e("@@@@zoomclipb", offsetX + "-" + offsetY);

            // centre rect
            float xfit = (viewWidth - (fitScale * rectWidth)) / 2;
            // Spare pixels left on each side once the scaled rect is centred: for the example
            // above, xfit is (1000 - 600) / 2 = 200 and yfit is (1500 - 1500) / 2 = 0, so the rect
            // fills the height.
            float yfit = (viewHeight - (fitScale * rectHeight)) / 2;
            // xfit or yfit is "bounding" pixels around sides of selection

            if (fitWidth) {
                // scroll to rect and outset by (xfit / fitScale)
                offsetX += ((int) (xfit - (fitScale * rect.left) + (xfit / fitScale)));
                // Shifts the pending offset so the rect's scaled top-left lands at the margin plus
                // margin/fitScale; in the example, a rect left of 100 adds (int)(200 - 300 + 66.7)
                // = -33 to offsetX.
                offsetY += ((int) (yfit - (fitScale * rect.top) + (yfit / fitScale)));
            } else {
                // scroll to rect and outset by (xfit / fitScale)
                offsetX += ((int) (xfit - (fitScale * rect.left) + (xfit / fitScale)));
                offsetY += ((int) (yfit - (fitScale * rect.top) + (yfit / fitScale)));
            }
            Log.e("@@@@zoomclip", offsetX + "-" + offsetY);

            pageView.pageSelectionView.applyZoom(relativeScaleDelta);
            this.requestLayout();
            this.post(this);
            // The synthetic ACTION_UP 200 ms later makes onTouchEvent clear touching and snap the
            // zoomed page into its pan range.
            replayTouchUp(event);
            return true;
        } else {

            // Already zoomed: nothing changes except that the next layout pass will not turn the
            // page.
            skipPageSwitch = true;
            return false;
        }
    }


    /**
     * Returns the attached view for position, or has the adapter build one, reusing a recycled
     * view when available, and attaches it. onViewBound runs on every call, whether the view was
     * attached already or not.
     */
    public View obtainView(final int position) {
        View view;
        if ((view = (View) this.views.get(position)) == null) {
            view = this.getAdapter().getView(position, this.getCached(), (ViewGroup) this);
            attachView(position, view);
        }
        onViewBound(position, view);
        return view;
    }

    /**
     * Returns the adapter field, which stays null until setAdapter or refreshViewAt assigns it.
     */
    @Override
    public Adapter getAdapter() {
        return this.adapter;
    }

    /**
     * Null when the current position has no attached view, such as before the first layout or
     * right after setAdapter.
     */
    public View getDisplayedView() {
        return (View) this.views.get(this.displayedViewIndex);
    }

    public int getDisplayedViewIndex() {
        return this.displayedViewIndex;
    }

    /**
     * Returns the live map itself, so callers see attachments change with each layout.
     */
    public SparseArray<View> getDisplayedViews() {
        return this.views;
    }

    public GestureDetector getGestureDetector() {
        return this.gestureDetector;
    }

    /**
     * The AdapterView selection is simply the current page; setSelection is not supported.
     */
    @Override
    public View getSelectedView() {
        return this.getDisplayedView();
    }

    /**
     * Does nothing unless the next page is attached; the animated snap then lets onLayout advance
     * displayedViewIndex once that page passes half the screen.
     */
    public void scrollToNext() {
        final View view;
        if ((view = (View) this.views.get(this.displayedViewIndex + 1)) != null) {
            this.scrollToView(view);
        }
    }

    /**
     * Mirror of scrollToNext; does nothing unless the previous page is attached.
     */
    public void scrollToPrevious() {
        final View view;
        if ((view = (View) this.views.get(this.displayedViewIndex - 1)) != null) {
            this.scrollToView(view);
        }
    }

    /**
     * Hook called by obtainView and rebindViews whenever a view is handed out for a position;
     * empty here.
     */
    protected void onViewBound(final int position, final View view) {
    }

    /**
     * Hook receiving the new index after setDisplayedViewIndex or a page switch in onLayout; in
     * onLayout it runs before the posted onViewChanged.
     */
    protected void onPageChanged(int position) {
    }

    /**
     * Toggles between minScale and 2.5 around the tap point, unless touch is locked, a snap or
     * fling is still running, or the page is missing, a WebPageView or a SubscribeViewLayout.
     * Zooming in from 1 gives a step of 2.5, and a tap 100 px right of the page's left edge adds
     * 100 - 250 = -150 to offsetX, so the tapped spot stays under the finger.
     */
    @Override
    public boolean onDoubleTap(final MotionEvent motionEvent) {
        if (touchLocked) {
            return false;
        }
        if (!this.scroller.isFinished()) {
            return false;
        }
        final View view;
        if ((view = (View) this.views.get(this.displayedViewIndex)) == null) {
            return false;
        }
        if (view instanceof WebPageView || view instanceof SubscribeViewLayout) {
            return false;
        }
        PDFPageView pageView = (PDFPageView) this.getDisplayedView();
        float previousScale = scale;
        if (scale == minScale) {
            this.scale = 2.5f;
            float relativeScaleDelta = scale / previousScale;
            TextSelectionView selectionView = pageView.zoomSelectionView;
            if (selectionView != null) {
                selectionView.selectionActive = true;
            }
            TextSelectionView pageSelection = pageView.pageSelectionView;
            if (pageSelection != null) {
                pageSelection.selectionActive = false;
            }
            pageView.prepareForZoom();

            final int focusX = (int) motionEvent.getX() - (view.getLeft() + this.offsetX);
            final int touchY = (int) motionEvent.getY();
            final int top = view.getTop();
            final int offsetY = this.offsetY;
            this.offsetX = (int) (this.offsetX + (focusX - focusX * relativeScaleDelta));
            // The y shift uses the same formula with the tap's distance below the page's top.
            this.offsetY = (int) (offsetY + (touchY - (top + offsetY) - (touchY - (top + offsetY)) * relativeScaleDelta));
            try {
                pageView.pageSelectionView.applyZoom(relativeScaleDelta);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }

            this.requestLayout();
        } else {
            // Zooming out restores minScale and resets fitScale to 2.5, and skipPageSwitch keeps
            // the shrinking page from counting as a page turn in the next layout. From 2.5 to 1
            // the step is 0.4, so a focus 250 px into the page adds 250 - 100 = 150 to offsetX.
            scale = minScale;
            float relativeScaleDelta = scale / previousScale;
            fitScale = 2.5f;
            skipPageSwitch = true;
            // The activity is told about the reset only when the page has a zoom selection
            // overlay.
            if (pageView.zoomSelectionView != null) {
                ((PDFActivity) context).onZoomReset();
            }
            final int focusX = (int) motionEvent.getX() - (view.getLeft() + this.offsetX);
            final int touchY = (int) motionEvent.getY();
            final int top = view.getTop();
            final int offsetY = this.offsetY;
            this.offsetX = (int) (this.offsetX + (focusX - focusX * relativeScaleDelta));
            this.offsetY = (int) (offsetY + (touchY - (top + offsetY) - (touchY - (top + offsetY)) * relativeScaleDelta));
            try {
                pageView.pageSelectionView.applyZoom(relativeScaleDelta);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
            this.requestLayout();
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onDown(final MotionEvent motionEvent) {
        // Stops any running snap or fling at once, so a new touch takes over from the animation
        // and run() finds the Scroller finished.
        this.scroller.forceFinished(true);
        return true;
    }

    /**
     * Turns a fling into a page turn when the page has reached its limit on the swipe's side,
     * otherwise into a Scroller fling inside the pan range. Vertically, up goes to the next page
     * and down to the previous; horizontally, with direction "1" a rightward swipe goes to the
     * next page and a leftward one to the previous, reversed for any other direction. Flinging
     * forward past the last page schedules the related-magazines sheet.
     */
    @Override
    public boolean onFling(final MotionEvent downEvent, final MotionEvent moveEvent, final float velocityX, final float velocityY) {
        // A pinch earlier in this gesture blocks flings until ACTION_UP clears suppressScroll.
        if (this.suppressScroll) {
            return true;
        }
        final View view = (View) this.views.get(this.displayedViewIndex);
        if (view != null) {
            final Rect viewBounds = this.getViewBounds(view);


            // Unzoomed turns also reset scale to minScale and maxScale to 6.5 before moving.
            if (ReaderView.scale == minScale) {

                if (vertical) {
                    switch (this.getSwipeDirection(velocityX, velocityY)) {
                        case 4: {
                            // A downward swipe turns back only when the highest y shift is at or
                            // below 0, that is, for a tall page, when its top edge is at or below
                            // the screen's top.
                            if (viewBounds.bottom > 0) {
                                break;
                            }
                            scale = minScale;

                            maxScale = 6.5f;

                            final View previousView = (View) this.views.get(this.displayedViewIndex - 1);
                            if (previousView != null) {
                                this.scrollToView(previousView);
                                return true;
                            }
                            break;
                        }

                        case 3: {
                            // An upward swipe turns forward only when the lowest y shift is at or
                            // above 0, that is, for a tall page, when its bottom edge is at or
                            // above the screen's bottom.
                            if (viewBounds.top < 0) {
                                break;
                            }
                            scale = minScale;

                            maxScale = 6.5f;
                            final View nextView;
                            if ((nextView = (View) this.views.get(this.displayedViewIndex + 1)) != null) {
                                this.scrollToView(nextView);
                                return true;
                            }

                            // No next page: after 200 ms, shows the related-magazines sheet, and
                            // only when AppUtils reports an active transport and the "ispreview"
                            // preference, read with default true, is false.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppUtils.hasActiveTransport(getContext())) {
                                        RelatedMagazinesSheet relatedMagazinesSheet = RelatedMagazinesSheet.newInstance(magazineId, issueId);
                                        boolean isFreeSub = UserPrefs.getInstance(getContext()).getBoolean("ispreview", true);
                                        if (!isFreeSub)
                                            relatedMagazinesSheet.show(((PDFActivity) getContext()).getSupportFragmentManager(), "RelatedMagazine");
                                    }
                                }
                            }, 200);

                            break;
                        }
                    }
                } else {
                    switch (this.getSwipeDirection(velocityX, velocityY)) {
                        case 2: {
                            // A rightward swipe turns only when the highest x shift is at or below
                            // 0, that is, for a wide page, when its left edge is at or right of
                            // the screen's left.
                            if (viewBounds.right > 0) {
                                break;
                            }
                            scale = minScale;

                            maxScale = 6.5f;

                            // Direction "1" orders pages right to left, so swiping right moves
                            // forward here.
                            if (direction.equals("1")) {


                                final View nextView;
                                if ((nextView = (View) this.views.get(this.displayedViewIndex + 1)) != null) {
                                    this.scrollToView(nextView);
                                    return true;
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AppUtils.hasActiveTransport(getContext())) {
                                            RelatedMagazinesSheet relatedMagazinesSheet = RelatedMagazinesSheet.newInstance(magazineId, issueId);
                                            boolean isFreeSub = UserPrefs.getInstance(getContext()).getBoolean("ispreview", true);
                                            if (!isFreeSub)
                                                relatedMagazinesSheet.show(((PDFActivity) getContext()).getSupportFragmentManager(), "RelatedMagazine");
                                        }
                                    }
                                }, 200);

                            } else {
                                final View previousView = (View) this.views.get(this.displayedViewIndex - 1);
                                if (previousView != null) {
                                    this.scrollToView(previousView);
                                    return true;
                                }
                            }
                            break;
                        }
                        case 1: {
                            // A leftward swipe turns only when the lowest x shift is at or above
                            // 0, that is, for a wide page, when its right edge is at or left of
                            // the screen's right.
                            if (viewBounds.left < 0) {
                                break;
                            }
                            scale = minScale;

                            maxScale = 6.5f;

                            if (direction.equals("1")) {

                                final View previousView = (View) this.views.get(this.displayedViewIndex - 1);
                                if (previousView != null) {
                                    this.scrollToView(previousView);
                                    return true;
                                }
                            } else {

                                final View nextView;
                                if ((nextView = (View) this.views.get(this.displayedViewIndex + 1)) != null) {
                                    this.scrollToView(nextView);
                                    return true;
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AppUtils.hasActiveTransport(getContext())) {
                                            RelatedMagazinesSheet relatedMagazinesSheet = RelatedMagazinesSheet.newInstance(magazineId, issueId);
                                            boolean isFreeSub = UserPrefs.getInstance(getContext()).getBoolean("ispreview", true);
                                            if (!isFreeSub)
                                                relatedMagazinesSheet.show(((PDFActivity) getContext()).getSupportFragmentManager(), "RelatedMagazine");
                                        }
                                    }
                                }, 200);

                            }
                            break;
                        }
                    }
                }
            }
            this.lastScrollY = 0;
            this.lastScrollX = 0;
            final Rect rect = new Rect(viewBounds);
            // Widening the pan range by 20 px on each side lets a fling start when the page is up
            // to 20 px beyond its limits, and gives a collapsed range enough room to contain 0,0.
            rect.inset(-20, -20);
            if (this.isAtEdge(viewBounds, velocityX, velocityY) && rect.contains(0, 0)) {
                // The fling starts at 0,0 and is bounded by the pan range, so every Scroller
                // position is a shift that run() adds to the pending offset.
                this.scroller.fling(0, 0, (int) velocityX, (int) velocityY, viewBounds.left, viewBounds.right, viewBounds.top, viewBounds.bottom);
                this.post(this);
            } else if (scale != minScale) {

                // Zoomed and not flinging: the same edge rules turn the page, but scale is kept
                // and the related-magazines sheet is not scheduled.
                if (vertical) {
                    switch (this.getSwipeDirection(velocityX, velocityY)) {
                        case 4: {
                            if (viewBounds.bottom > 0) {
                                break;
                            }

                            maxScale = 6.5f;

                            final View previousView = (View) this.views.get(this.displayedViewIndex - 1);
                            if (previousView != null) {
                                this.scrollToView(previousView);
                                return true;
                            }
                            break;
                        }

                        case 3: {
                            if (viewBounds.top < 0) {
                                break;
                            }

                            maxScale = 6.5f;

                            final View nextView;
                            if ((nextView = (View) this.views.get(this.displayedViewIndex + 1)) != null) {
                                this.scrollToView(nextView);
                                return true;
                            }
                            break;
                        }
                    }
                } else {
                    switch (this.getSwipeDirection(velocityX, velocityY)) {
                        case 2: {
                            if (viewBounds.right > 0) {
                                break;
                            }

                            maxScale = 6.5f;

                            if (direction.equals("1")) {
                                final View nextView;
                                if ((nextView = (View) this.views.get(this.displayedViewIndex + 1)) != null) {
                                    this.scrollToView(nextView);
                                    return true;
                                }
                            } else {
                                final View previousView = (View) this.views.get(this.displayedViewIndex - 1);
                                if (previousView != null) {
                                    this.scrollToView(previousView);
                                    return true;
                                }
                            }
                            break;
                        }
                        case 1: {
                            if (viewBounds.left < 0) {
                                break;
                            }

                            maxScale = 6.5f;

                            if (direction.equals("1")) {
                                final View previousView = (View) this.views.get(this.displayedViewIndex - 1);
                                if (previousView != null) {
                                    this.scrollToView(previousView);
                                    return true;
                                }
                            } else {
                                final View nextView;
                                if ((nextView = (View) this.views.get(this.displayedViewIndex + 1)) != null) {
                                    this.scrollToView(nextView);
                                    return true;
                                }

                            }
                            break;
                        }
                    }
                }
            }
        }
        // Reports the fling as handled in every case, even when nothing moved.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        View view = (View) this.views.get(this.displayedViewIndex);
        // Claims the touch stream for this view unless touch is locked or the page is a
        // WebPageView or SubscribeViewLayout, which then get their own touches.
        return !touchLocked && !(view instanceof WebPageView) && !(view instanceof SubscribeViewLayout);
    }

    /**
     * Applies the pending offset to the current page, first testing whether it crossed half the
     * screen so a neighbour becomes current, then recycles views outside index±1, places the
     * current page, snapping it into its pan range when unzoomed and idle, and places neighbours
     * beside it. With resetPending set, it instead drops every view and rebuilds around
     * displayedViewIndex.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final View view = (View) this.views.get(this.displayedViewIndex);
        boolean pageSwitched = false;

        Point view1Offset;

        if (!this.resetPending) {
            if (view != null) {
                view1Offset = this.getCenterOffset(view);

                // Forward switch when the page's trailing edge, with its centring margin and a 20
                // px gap, moves past the middle of the screen and a next page exists. Horizontally
                // on a 1080 px screen, a 1036 px page at left 22 with margin 22 and offsetX -600
                // gives 22 + 1036 + 22 + 20 - 600 = 500 < 540, so the next page becomes current.
                if (vertical ? (view.getTop() + view.getMeasuredHeight() + view1Offset.y + this.offsetY < getHeight() / 2 && this.displayedViewIndex + 1 < this.adapter.getCount()) :
                        this.direction.equals("1")?(view.getLeft() - view1Offset.x - 20 + this.offsetX >= getWidth() / 2 && this.displayedViewIndex + 1 < this.adapter.getCount()):(view.getLeft() + view.getMeasuredWidth() + view1Offset.x + 20 + this.offsetX < getWidth() / 2 && this.displayedViewIndex + 1 < this.adapter.getCount())
                ) {

                    // skipPageSwitch, set by zoom toggles, keeps a scale change from turning the
                    // page.
                    if (!skipPageSwitch) {
                        this.dispatchChanged(view);
                        this.post(this);
                        // onViewChanged is posted with the page being left, while onPageChanged
                        // gets the incremented index at once.
                        this.onPageChanged(++this.displayedViewIndex);
                        pageSwitched = true;
                    }
                }

                // Backward switch mirrors the test on the page's leading edge and needs an index
                // above 0.
                if (vertical ? (view.getTop() - view1Offset.y + this.offsetY >= getHeight() / 2 && this.displayedViewIndex > 0) :
                        this.direction.equals("1")?(view.getLeft() + view.getMeasuredWidth() + view1Offset.x + 20 + this.offsetX < getWidth() / 2 && this.displayedViewIndex > 0):(view.getLeft() - view1Offset.x - 20 + this.offsetX >= getWidth() / 2 && this.displayedViewIndex > 0)
                ) {

                    if (!skipPageSwitch) {
                        this.dispatchChanged(view);
                        this.post(this);
                        this.onPageChanged(--this.displayedViewIndex);
                        pageSwitched = true;
                    }

                }
            }
            // Keys are copied first because removing from the SparseArray while walking it would
            // shift later entries.
            final int size = this.views.size();
            final int[] keys = new int[size];
            for (int i = 0; i < size; ++i) {
                keys[i] = this.views.keyAt(i);
            }
            for (int j = 0; j < size; ++j) {
                final int key = keys[j];
                // Only displayedViewIndex-1..+1 stay attached; the rest go through onViewRecycled
                // into the reuse queue and leave the layout without queuing another pass.
                if (key < this.displayedViewIndex - 1 || key > this.displayedViewIndex + 1) {
                    final View viewRecycled = (View) this.views.get(key);
                    this.onViewRecycled(viewRecycled);
                    this.recycledViews.add(viewRecycled);
                    this.removeViewInLayout(viewRecycled);
                    this.views.remove(key);
                }
            }
        } else {
            // Full rebuild after setDisplayedViewIndex: every view is recycled, the offsets are
            // discarded, and post(this) lets run() report the new page settled once the Scroller
            // is idle.
            this.resetPending = false;
            this.offsetY = 0;
            this.offsetX = 0;
            for (int count = this.views.size(), k = 0; k < count; ++k) {
                final View viewRecycled = (View) this.views.valueAt(k);
                this.onViewRecycled(viewRecycled);
                this.recycledViews.add(viewRecycled);
                this.removeViewInLayout(viewRecycled);
            }
            this.views.clear();
            this.post(this);
        }
        // A freshly built current page is centred; one already attached moves by the pending
        // offset.
        final boolean isNewView = this.views.get(this.displayedViewIndex) == null;
        final View currentView = this.obtainView(this.displayedViewIndex);
        final Point centerOffset = this.getCenterOffset(currentView);
        int childLeft;
        int childTop;
        if (!isNewView) {
            final int shiftedLeft = currentView.getLeft() + this.offsetX;
            final int shiftedTop = currentView.getTop() + this.offsetY;
            childLeft = shiftedLeft;
            childTop = shiftedTop;
            // After a switch while zoomed in horizontal mode, the new page keeps its x position
            // but its top is reset to 0.
            if (pageSwitched) {
                childLeft = shiftedLeft;
                childTop = shiftedTop;
                if (ReaderView.scale != minScale) {
                    childLeft = shiftedLeft;
                    childTop = shiftedTop;
                    if (!vertical) {
                        childLeft = shiftedLeft;
                        childTop = 0;
                    }
                }
            }
        } else {
            childLeft = centerOffset.x;
            childTop = centerOffset.y;
        }
        // The offset is consumed here, so later drags and Scroller steps accumulate from zero.
        this.offsetY = 0;
        this.offsetX = 0;
        final int childRight = currentView.getMeasuredWidth() + childLeft;
        final int childBottom = currentView.getMeasuredHeight() + childTop;
        int layoutLeft = childLeft;
        int layoutTop = childTop;
        int layoutRight = childRight;
        int layoutBottom = childBottom;
        // At minScale with no finger down and no animation, the page snaps to the nearest position
        // in its pan range. While dragging or animating, vertical mode still clamps x when the
        // page fits the width and horizontal mode clamps y when it fits the height, so it only
        // moves along the paging axis. Zoomed pages are placed without clamping.
        if (scale == minScale) {
            if (!this.touching && this.scroller.isFinished()) {
                final Point clampPoint = this.clampPoint(this.getPanBounds(childLeft, childTop, childRight, childBottom));
                final int x = clampPoint.x;
                final int clampedLeft = childLeft + x;
                final int y = clampPoint.y;
                final int clampedTop = childTop + y;
                final int clampedRight = childRight + x;
                final int clampedBottom = childBottom + y;
                layoutLeft = clampedLeft;
                layoutTop = clampedTop;
                layoutRight = clampedRight;
                layoutBottom = clampedBottom;
            } else if (vertical && currentView.getMeasuredWidth() <= this.getWidth()) {
                final int shiftX = this.clampPoint(this.getPanBounds(childLeft, childTop, childRight, childBottom)).x;
                final int clampedLeft = childLeft + shiftX;
                final int clampedRight = childRight + shiftX;
                layoutTop = childTop;
                layoutRight = clampedRight;
                layoutBottom = childBottom;
                layoutLeft = clampedLeft;
            } else {
                layoutLeft = childLeft;
                layoutTop = childTop;
                layoutRight = childRight;
                layoutBottom = childBottom;
                if (!vertical) {
                    layoutLeft = childLeft;
                    layoutTop = childTop;
                    layoutRight = childRight;
                    layoutBottom = childBottom;
                    if (currentView.getMeasuredHeight() <= this.getHeight()) {
                        final int shiftY = this.clampPoint(this.getPanBounds(childLeft, childTop, childRight, childBottom)).y;
                        final int clampedTop = childTop + shiftY;
                        final int clampedBottom = childBottom + shiftY;
                        layoutLeft = childLeft;
                        layoutTop = clampedTop;
                        layoutRight = childRight;
                        layoutBottom = clampedBottom;
                    }
                }
            }
        }
        currentView.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
        // Vertical neighbours are centred on the current page's x and stacked above and below with
        // a gap equal to the two pages' vertical centring margins added, so margins of 0 and 40
        // give a 40 px gap.
        if (vertical&&this.displayedViewIndex > 0) {
            final View previousView = this.obtainView(this.displayedViewIndex - 1);
            final int gap = centerOffset.y + this.getCenterOffset(previousView).y;
            previousView.layout((layoutRight + layoutLeft - previousView.getMeasuredWidth()) / 2, layoutTop - previousView.getMeasuredHeight() - gap, (layoutRight + layoutLeft + previousView.getMeasuredWidth()) / 2, layoutTop - gap);
        }
        if (vertical&&this.displayedViewIndex + 1 < this.adapter.getCount()) {
            final View nextView = this.obtainView(this.displayedViewIndex + 1);
            final Point neighborOffset = this.getCenterOffset(nextView);
            final int gap = centerOffset.y + neighborOffset.y;
            nextView.layout((layoutRight + layoutLeft - nextView.getMeasuredWidth()) / 2, layoutBottom + gap, (layoutRight + layoutLeft + nextView.getMeasuredWidth()) / 2, layoutBottom + gap + nextView.getMeasuredHeight());
        }
        // Horizontal neighbours share the current page's vertical centre with a gap of both
        // horizontal margins plus 20 px; with direction "1" the previous page goes to the right
        // and the next to the left.
        if (!vertical && direction.equals("1") && this.displayedViewIndex > 0) {
            final View previousView = this.obtainView(this.displayedViewIndex - 1);
            final Point neighborOffset = this.getCenterOffset(previousView);
            final int gap = centerOffset.x + 20 + neighborOffset.x;
            previousView.layout(layoutRight + gap, (layoutTop + layoutBottom - previousView.getMeasuredHeight()) / 2, layoutRight + previousView.getMeasuredWidth() + gap, (layoutTop + layoutBottom + previousView.getMeasuredHeight()) / 2);
        }

        if (!vertical && direction.equals("1") && this.displayedViewIndex + 1 < this.adapter.getCount()) {
            final View nextView = this.obtainView(this.displayedViewIndex + 1);
            final Point neighborOffset = this.getCenterOffset(nextView);
            final int gap = centerOffset.x + 20 + neighborOffset.x;
            nextView.layout(layoutLeft - nextView.getMeasuredWidth() - gap, (layoutTop + layoutBottom - nextView.getMeasuredHeight()) / 2, layoutLeft - gap, (layoutTop + layoutBottom + nextView.getMeasuredHeight()) / 2);
        }


        // For any other direction the previous page goes to the left and the next to the right.
        if (!vertical &&!direction.equals("1") && this.displayedViewIndex > 0) {
            final View previousView = this.obtainView(this.displayedViewIndex - 1);
            final Point neighborOffset = this.getCenterOffset(previousView);
            final int gap = centerOffset.x + 20 + neighborOffset.x;
            previousView.layout(layoutLeft - previousView.getMeasuredWidth() - gap, (layoutTop + layoutBottom - previousView.getMeasuredHeight()) / 2, layoutLeft - gap, (layoutTop + layoutBottom + previousView.getMeasuredHeight()) / 2);
        }

        if (!vertical&&!direction.equals("1") && this.displayedViewIndex + 1 < this.adapter.getCount()) {
            final View nextView = this.obtainView(this.displayedViewIndex + 1);
            final Point neighborOffset = this.getCenterOffset(nextView);
            final int gap = centerOffset.x + 20 + neighborOffset.x;
            nextView.layout(layoutRight + gap, (layoutTop + layoutBottom - nextView.getMeasuredHeight()) / 2, layoutRight + nextView.getMeasuredWidth() + gap, (layoutTop + layoutBottom + nextView.getMeasuredHeight()) / 2);
        }

        // Cleared here so a skip covers exactly one layout pass.
        skipPageSwitch=false;
        this.invalidate();
    }

    @Override
    public void onLongPress(final MotionEvent motionEvent) {
        // Starts a text selection at the press point unless buttonVisible, using the zoom overlay
        // while its selection is active and the page overlay otherwise; subtracting the overlay's
        // offset inside this view converts touch coordinates to the overlay's own.
        if (!buttonVisible) {
            final float x = motionEvent.getX();
            final float y = motionEvent.getY();
            final View displayedView = this.getDisplayedView();
            if (displayedView instanceof PageView) {
                final PageView pageView = (PageView) displayedView;
                final TextSelectionView zoomSelection = pageView.zoomSelectionView;
                final TextSelectionView pageSelection = pageView.pageSelectionView;
                if (zoomSelection != null && zoomSelection.selectionActive) {
                    final PointF zoomOffset = this.getViewOffset(zoomSelection, (ViewGroup) this);
                    zoomSelection.startSelectionAt(x - zoomOffset.x, y - zoomOffset.y);
                } else {
                    final PointF pageOffset = this.getViewOffset(pageSelection, (ViewGroup) this);
                    pageSelection.startSelectionAt(x - pageOffset.x, y - pageOffset.y);
                }
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Each attached child, neighbours included, is measured again for the current scale.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
            this.measureToFit(this.getChildAt(i));
        }
    }

    @Override
    public boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        final float previousScale = ReaderView.scale;


        // Multiplies scale by the gesture's factor, clamped to minScale..maxScale, and shifts the
        // offset so the focal point stays over the same content. Scale 2 with factor 1.5 gives 3,
        // a step of 1.5; a focus 200 px right of the page's left edge adds 200 - 300 = -100 to
        // offsetX. At a clamp the step is 1 and nothing moves.
        ReaderView.scale = Math.min(Math.max(minScale, previousScale * scaleGestureDetector.getScaleFactor()), maxScale);
        final float relativeScaleDelta = ReaderView.scale / previousScale;

        final View view;
        if ((view = (View) this.views.get(this.displayedViewIndex)) != null) {
            final int focusX = (int) scaleGestureDetector.getFocusX() - (view.getLeft() + this.offsetX);
            final int focusY = (int) scaleGestureDetector.getFocusY() - (view.getTop() + this.offsetY);
            this.offsetX = (int) (this.offsetX + (focusX - focusX * relativeScaleDelta));
            this.offsetY = (int) (this.offsetY + (focusY - focusY * relativeScaleDelta));
            Log.e("onScale", focusX + "-" + focusY + "-" + this.offsetX + "-" + this.offsetY);
            final View displayedView = this.getDisplayedView();
            if (displayedView instanceof PageView) {
                // The page selection overlay is scaled by the same relative step so its marks
                // follow the content.
                final TextSelectionView pageSelection = ((PageView) displayedView).pageSelectionView;
                if (pageSelection != null) {
                    pageSelection.applyZoom(relativeScaleDelta);
                }
            }
            this.requestLayout();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
        // Marks the pinch, drops any drag offset not yet applied, and blocks scrolling and
        // flinging until the finger lifts, then notifies a PageView through onScaleStarted.
        this.scaling = true;
        this.offsetY = 0;
        this.offsetX = 0;
        this.suppressScroll = true;
        final View displayedView = this.getDisplayedView();
        if (displayedView instanceof PageView) {
            ((PageView) displayedView).onScaleStarted();
        }

        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector scaleGestureDetector) {
        // Ends the pinch; when scale is exactly 1 the activity is told the zoom is reset.
        // suppressScroll stays set until ACTION_UP.
        this.scaling = false;
        if (scale == 1.0f) {
            ((PDFActivity) context).onZoomReset();
        }
        final View displayedView = this.getDisplayedView();
        if (displayedView instanceof PageView) {
            ((PageView) displayedView).onScaleFinished();
        }
    }

    @Override
    public boolean onScroll(final MotionEvent downEvent, final MotionEvent moveEvent, final float distanceX, final float distanceY) {
        if (!this.suppressScroll) {
            // GestureDetector distances are previous minus current position, hence the
            // subtraction: moving the finger 30 px right gives distanceX -30 and offsetX +30.
            this.offsetX = (int) (this.offsetX - distanceX);
            this.offsetY = (int) (this.offsetY - distanceY);
            Log.e("@@@@onScroll", offsetX + "-" + offsetY);
            this.requestLayout();
        }
        return true;
    }

    @Override
    public void onShowPress(final MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
        // A PageView decides whether a confirmed single tap is handled; any other page reports it
        // handled.
        if (this.getDisplayedView() instanceof PageView) {
            return ((PageView) this.getDisplayedView()).handleSingleTap();
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {

        // Routes events to the scale detector unless the page is a SubscribeViewLayout and,
        // outside a pinch, to the gesture detector, then tracks touching. Each event ends with
        // requestLayout so pending offsets are applied.
        if (this.buttonVisible) {
            return false;
        }

        if (!(views.get(displayedViewIndex) instanceof SubscribeViewLayout)) {
            this.scaleDetector.onTouchEvent(motionEvent);
        }
        // Checked after the scale detector, so a pinch that starts on this very event already
        // keeps the gesture detector out.
        if (!this.scaling) {
            this.gestureDetector.onTouchEvent(motionEvent);
        }

        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.touching = true;
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            this.suppressScroll = false;
            this.touching = false;
            // The snap runs only when no fling is active; scrollToView may then start an animation
            // of its own.
            if (this.scroller.isFinished()) {
                final View view;
                if ((view = (View) this.views.get(this.displayedViewIndex)) != null) {
                    this.scrollToView(view);
                }
            }
            // Checked again: if the snap started an animation, run() posts the settled callback
            // when it ends instead.
            if (this.scroller.isFinished()) {
                final View currentView;
                if ((currentView = (View) this.views.get(this.displayedViewIndex)) != null) {
                    this.dispatchSettled(currentView);
                }
            }
        }
        this.requestLayout();
        return true;
    }

    /**
     * Hook called just before onLayout detaches a view for reuse; empty here.
     */
    protected void onViewRecycled(final View view) {
    }

    /**
     * Hook posted once motion stops: when the Scroller is idle and no finger is down, or on lift
     * with nothing left to animate.
     */
    protected void onViewSettled(final View view) {
    }

    /**
     * Hook posted by onLayout on a page switch, with the page being left.
     */
    protected void onViewChanged(final View view) {
    }

    @Override
    public void run() {
        // Each step adds the movement since the previous step to the pending offset, requests a
        // layout and reposts itself until the Scroller finishes; positions 0, 80, 150 add 80 and
        // then 70 to offsetX. Once finished with no finger down, it posts onViewSettled for the
        // current page.
        if (!this.scroller.isFinished()) {
            this.scroller.computeScrollOffset();
            final int currX = this.scroller.getCurrX();
            final int currY = this.scroller.getCurrY();
            this.offsetX += currX - this.lastScrollX;
            this.offsetY += currY - this.lastScrollY;
            this.lastScrollX = currX;
            this.lastScrollY = currY;
            this.requestLayout();
            this.post(this);
        } else if (!this.touching) {
            final View view;
            if ((view = (View) this.views.get(this.displayedViewIndex)) != null) {
                this.dispatchSettled(view);
            }
        }
    }

    @Override
    public synchronized void setAdapter(final Adapter adapter) {
        // Drops every attached view and requests a layout; the dropped views are not added to
        // recycledViews, and displayedViewIndex keeps its value.
        this.adapter = adapter;
        this.views.clear();
        this.removeAllViewsInLayout();
        this.requestLayout();
    }

    public void setButtonVisible(final boolean buttonVisible) {
        this.buttonVisible = buttonVisible;
    }

    /**
     * Values below 0 or at or above getCount() are ignored. A valid index forces a full rebuild at the
     * next layout.
     */
    public void setDisplayedViewIndex(final int displayedViewIndex) {
        if (displayedViewIndex >= 0 && displayedViewIndex < this.adapter.getCount()) {
            this.displayedViewIndex = displayedViewIndex;
            // onPageChanged fires at once, before the rebuild at the next layout.
            this.onPageChanged(displayedViewIndex);
            this.resetPending = true;
            this.requestLayout();
        }
    }

    @Override
    public void setSelection(final int position) {
        // Positions change only through setDisplayedViewIndex or gestures.
        throw new UnsupportedOperationException("Not supported");
    }

    public void setmScale(float fitScale) {
        // Writes fitScale only; the shared scale returned by getmScale is left unchanged.
        this.fitScale = fitScale;
    }

    synchronized void refreshViewAt(final Adapter adapter, final int position) {
        this.adapter = adapter;
        // Swaps in the adapter and has it rebind the view at position in place; obtainView
        // attaches one first if missing, even outside the neighbour window until the next layout
        // recycles it. onViewBound runs twice, and the adapter's return value is ignored, so only
        // its changes to the passed view take effect.
        if (this.obtainView(position) != null) {
            this.getAdapter().getView(position, this.obtainView(position), (ViewGroup) this);
        }
    }

    /** Measures the attached pages again for the current scale and lays them out anew. */
    public void refreshLayout() {
        for (int i = 0; i < this.getChildCount(); ++i) {
            this.measureToFit(this.getChildAt(i));
        }
        this.requestLayout();
        this.invalidate();
    }

    public void rebindViews() {
        // Calls onViewBound for each attached view with its adapter position, without asking the
        // adapter for new views.
        for (int i = 0; i < this.views.size(); ++i) {
            final int key = this.views.keyAt(i);
            final View value = (View) this.views.valueAt(i);
            this.onViewBound(key, value);
        }
    }
}
