package com.talvarex.evrorex.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorex.pdfium.PdfiumCore;

import java.io.File;

/**
 * One page (or a two-page spread) of an issue in the reader. The subclass loads the page picture
 * into the holder m: from the page image files under myLocalPath when they are there, else drawn
 * from the PDF. The picture fills the view; the selection views lie over it, and a progress bar
 * with its label on each half shows a page that is still downloading.
 */
public abstract class PageView extends ViewGroup {

    protected final PdfiumCore pdfiumCore;
    protected final Point parentSize;
    protected final String myLocalPath;
    protected final String filename;
    protected final String isRTL;
    protected String downsample;
    /** The size the page is drawn at: the size of the parent the view was made for. */
    protected Point pageSize;
    protected int pageIndex;
    protected int startPage;
    /** True when the view shows a spread of two pages side by side. */
    protected boolean spread;

    public String pageNumber;
    public int pagePosition;
    public final BitmapHolder m = new BitmapHolder();
    public TextSelectionView pageSelectionView;
    public TextSelectionView zoomSelectionView;

    private final ImageView entireView;
    private final ProgressBar leftProgressBar;
    private final ProgressBar rightProgressBar;
    private final TextView txtProgressLeft;
    private final TextView txtProgressRight;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loadGeneration;

    public PageView(Context context, PdfiumCore pdfiumCore, Point parentSize, String downsample,
                    String myLocalPath, String filename, String isRTL) {
        super(context);
        this.pdfiumCore = pdfiumCore;
        this.parentSize = parentSize;
        this.downsample = downsample;
        this.myLocalPath = myLocalPath;
        this.filename = filename;
        this.isRTL = isRTL;
        this.pageSize = new Point(parentSize);
        setBackgroundColor(Color.WHITE);

        entireView = new ImageView(context);
        entireView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(entireView);
        pageSelectionView = new TextSelectionView(context, true, filename, null);
        addView(pageSelectionView);
        leftProgressBar = newProgressBar(context);
        rightProgressBar = newProgressBar(context);
        txtProgressLeft = newProgressText(context);
        txtProgressRight = newProgressText(context);
    }

    private ProgressBar newProgressBar(Context context) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setVisibility(GONE);
        addView(bar);
        return bar;
    }

    private TextView newProgressText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.DKGRAY);
        text.setVisibility(GONE);
        addView(text);
        return text;
    }

    protected abstract void loadPage(BitmapHolder holder, int x, int y, int width, int height,
                                     int puserWidth, int puserHeight);

    protected abstract void loadPageSpread(BitmapHolder holder, int x, int y, int width, int height,
                                           int puserWidth, int puserHeight, int page, String dir,
                                           int width_landscape);

    protected abstract void loadSplitPage(BitmapHolder holder, int x, int y, int width, int height,
                                          int puserWidth, int puserHeight, int page, int width_landscape);

    protected abstract void loadPageFromFile(BitmapHolder holder, int x, int y, int width, int height,
                                             int puserWidth, int puserHeight, String dir);

    public abstract int getPage();

    /** Shows the download progress of the page; the subclass decides which half shows it. */
    protected void updateProgress(int progress, int doublePageSide, boolean dualPageMode, int firstPage) {
        leftProgressBar.setVisibility(VISIBLE);
        leftProgressBar.setProgress(progress);
    }

    public TextView gettxtProgressLft() {
        return txtProgressLeft;
    }

    public TextView gettxtProgressRht() {
        return txtProgressRight;
    }

    public ProgressBar getLeftProgressBar() {
        return leftProgressBar;
    }

    public ProgressBar getRightProgressBar() {
        return rightProgressBar;
    }

    /** Side of the square a media link answers touches in: a twelfth of the page's shorter side. */
    protected int computeHighlightSize(Point size) {
        return Math.min(size.x, size.y) / 12;
    }

    public void setPageDetails(int pageNo, int position, int pageIndex, int startPage, boolean spread) {
        this.pageNumber = String.valueOf(pageNo);
        this.pagePosition = position;
        this.pageIndex = pageIndex;
        this.startPage = startPage;
        this.spread = spread;
    }

    /** Loads the picture of a page of a spread that a subscribe view stands beside. */
    public void setPageTempImage(int pageNo, int position, int pageIndex, Object viewHolder, boolean show) {
        setPageTempImage(pageNo, position, pageIndex, show);
    }

    /**
     * Loads the page picture off the main thread and shows it. A later load replaces an earlier
     * one that has not finished.
     */
    public void setPageTempImage(final int pageNo, final int position, final int pageIndex, final boolean show) {
        this.pageNumber = String.valueOf(pageNo);
        this.pagePosition = position;
        this.pageIndex = pageIndex;
        final int generation = ++loadGeneration;
        final int width = pageSize.x;
        final int height = pageSize.y;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapHolder holder = new BitmapHolder();
                if (myLocalPath != null && new File(myLocalPath + "/" + pageIndex).exists()) {
                    if (spread) {
                        loadPageSpread(holder, width, height, width, height, width, height, pageNo, myLocalPath, position);
                    } else {
                        loadPageFromFile(holder, width, height, width, height, width, height, myLocalPath);
                    }
                } else {
                    loadPage(holder, width, height, width, height, width, height);
                }
                final Bitmap bitmap = holder.getBitmap();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        m.setBitmap(bitmap);
                        if (show) {
                            entireView.setImageBitmap(bitmap);
                        }
                        if (bitmap != null) {
                            leftProgressBar.setVisibility(GONE);
                            rightProgressBar.setVisibility(GONE);
                            txtProgressLeft.setVisibility(GONE);
                            txtProgressRight.setVisibility(GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /** Loads the page again, as after its download has finished. */
    public void refreshPage() {
        setPageTempImage(getPage(), pagePosition, pageIndex, true);
    }

    /** Lays the page out again for the current page mode and loads it at the new size. */
    public void applyPageMode() {
        requestLayout();
        refreshPage();
    }

    /** Redraws the page so that the easy-read areas registered with pdfium show. */
    public void refreshEasyReadAreas() {
        invalidate();
    }

    /** Drops the page picture; the view shows nothing until it is loaded again. */
    public void releasePage() {
        loadGeneration++;
        entireView.setImageBitmap(null);
        m.setBitmap(null);
    }

    /** Adds the selection view used while the page is zoomed in, the first time it is needed. */
    public void prepareForZoom() {
        if (zoomSelectionView == null) {
            zoomSelectionView = new TextSelectionView(getContext(), true, filename, pageNumber);
            addView(zoomSelectionView);
        }
    }

    public void onScaleStarted() {
        pageSelectionView.setVisibility(INVISIBLE);
    }

    public void onScaleFinished() {
        pageSelectionView.setVisibility(VISIBLE);
    }

    /** A single tap on the page is left to the reader: it shows or hides the controls. */
    public boolean handleSingleTap() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? pageSize.x : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? pageSize.y : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == leftProgressBar || child == rightProgressBar
                    || child == txtProgressLeft || child == txtProgressRight) {
                child.measure(MeasureSpec.makeMeasureSpec(width / 2 * 3 / 4, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        entireView.layout(0, 0, width, height);
        pageSelectionView.layout(0, 0, width, height);
        if (zoomSelectionView != null) {
            zoomSelectionView.layout(0, 0, width, height);
        }
        layoutCentred(leftProgressBar, 0, width / 2, height / 2);
        layoutCentred(txtProgressLeft, 0, width / 2, height / 2 - leftProgressBar.getMeasuredHeight() * 2);
        layoutCentred(rightProgressBar, width / 2, width, height / 2);
        layoutCentred(txtProgressRight, width / 2, width, height / 2 - rightProgressBar.getMeasuredHeight() * 2);
    }

    private static void layoutCentred(View child, int from, int to, int top) {
        int childWidth = child.getMeasuredWidth();
        int x = from + (to - from - childWidth) / 2;
        child.layout(x, top, x + childWidth, top + child.getMeasuredHeight());
    }
}
