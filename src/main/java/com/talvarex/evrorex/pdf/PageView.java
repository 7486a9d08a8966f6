package com.talvarex.evrorex.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorex.pdfium.PdfiumCore;
import com.talvarex.evrorex.utils.ErrorReporter;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One page (or a two-page spread) of an issue in the reader. The subclass loads the page picture
 * into the holder m: from the page image files under myLocalPath when they are there, else drawn
 * from the PDF. The picture fills the view; the selection views lie over it, and a progress bar
 * with its label on each half shows a page that is still downloading. Once the page has come to
 * rest the reader asks for it at high quality: the page is then drawn again from the PDF at the
 * size it has on screen, and shown in place of the picture until the page goes back to normal
 * quality. The page's media and product links are marked on it by a square at their top-left
 * corner, the area that answers a touch, and its easy-read articles by their title areas.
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
    /** The page picture: the same holder as m. */
    public final BitmapHolder pageImage = m;
    /** The high-quality drawing of the page in progress, or null. */
    public PageTask<Bitmap> renderTask;
    /** The look-up of the link marks of the page in progress, or null. */
    public PageTask<List<LinkMark>> linkTask;
    /** True while the page picture is shown, so that the reader records the page as read. */
    public boolean shouldTrack;
    public TextSelectionView pageSelectionView;
    public TextSelectionView zoomSelectionView;

    private final ImageView entireView;
    private final ImageView qualityView;
    private final Paint markPaint = new Paint();
    private List<LinkMark> linkMarks;
    private List<RectF> easyReadAreas;
    private final Paint areaPaint = new Paint();
    /** The view size the high-quality picture was drawn at, or null when there is none. */
    private Point qualitySize;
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
        qualityView = new ImageView(context);
        qualityView.setScaleType(ImageView.ScaleType.FIT_XY);
        qualityView.setVisibility(GONE);
        addView(qualityView);
        setWillNotDraw(false);
        areaPaint.setColor(Color.argb(60, 255, 193, 7));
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

    /** True when the view shows two pages side by side. */
    protected boolean showsSpread() {
        return spread;
    }

    /** Side of the square a media link answers touches in: a twelfth of the page's shorter side. */
    protected int computeHighlightSize(Point size) {
        return Math.min(size.x, size.y) / 12;
    }

    public void setPageDetails(int pageNo, int position, int pageIndex, int startPage, boolean spread) {
        shouldTrack = false;
        clearRendering();
        cancelLinks();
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
        if (pageIndex != this.pageIndex) {
            clearRendering();
        }
        this.pageNumber = String.valueOf(pageNo);
        this.pagePosition = position;
        this.pageIndex = pageIndex;
        final int generation = ++loadGeneration;
        final int width = pageSize.x;
        final int height = pageSize.y;
        final boolean twoPages = showsSpread();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapHolder holder = new BitmapHolder();
                if (twoPages) {
                    // The spread is made from the page pictures; it stays empty until they are there.
                    loadPageSpread(holder, width, height, width, height, width, height, pageNo, myLocalPath, position);
                } else if (myLocalPath != null && new File(myLocalPath + "/" + pageIndex).exists()) {
                    loadPageFromFile(holder, width, height, width, height, width, height, myLocalPath);
                } else {
                    loadPage(holder, width, height, 0, 0, width, height);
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
                            shouldTrack = bitmap != null;
                        }
                        if (bitmap != null) {
                            loadLinkMarks();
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

    /** Marks the easy-read areas registered with pdfium for the page or pages shown. */
    public void refreshEasyReadAreas() {
        easyReadAreas = findEasyReadAreas();
        invalidate();
    }

    /** The easy-read areas of the page or pages shown, in view coordinates at scale 1, or null. */
    protected List<RectF> findEasyReadAreas() {
        return null;
    }

    /** Drops the page picture; the view shows nothing until it is loaded again. */
    public void releasePage() {
        loadGeneration++;
        shouldTrack = false;
        clearRendering();
        cancelLinks();
        entireView.setImageBitmap(null);
        m.setBitmap(null);
    }

    /** The position of the view in the reader, less the ad page shown before the first page. */
    public int getAdPosition() {
        return pageIndex;
    }

    /** Drops a page picture that is still loading: the view keeps what it shows now. */
    public void stopLoading() {
        loadGeneration++;
        cancelLinks();
    }

    /** Drops the high-quality picture and its drawing in progress; the page picture shows again. */
    public void clearRendering() {
        if (renderTask != null) {
            renderTask.setCancelled(true);
            renderTask = null;
        }
        qualitySize = null;
        qualityView.setImageBitmap(null);
        qualityView.setVisibility(GONE);
    }

    /**
     * With highQuality the page is drawn again from the PDF at the size the view has now and shown
     * over the page picture once it is ready, unless it is shown at that size already; without,
     * the page goes back to its page picture.
     */
    public void updateQuality(boolean highQuality) {
        if (!highQuality) {
            clearRendering();
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0 || showsSpread()
                || (qualitySize != null && qualitySize.x == width && qualitySize.y == height)) {
            return;
        }
        clearRendering();
        final PageTask<Bitmap> task = new PageTask<>();
        task.callback = new PageTask.Callback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                if (bitmap != null) {
                    qualitySize = new Point(width, height);
                    qualityView.setImageBitmap(bitmap);
                    qualityView.setVisibility(VISIBLE);
                }
            }
        };
        renderTask = task;
        task.execute(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                BitmapHolder holder = new BitmapHolder();
                loadPage(holder, width, height, 0, 0, width, height);
                return holder.getBitmap();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (renderTask == task) {
                    renderTask = null;
                }
            }
        });
    }

    public void renderHighQuality() {
        updateQuality(true);
    }

    /** The reader has moved on from this page: it goes back to its page picture. */
    public void updatePage() {
        clearRendering();
        clearSelection();
    }

    /** Ends a text selection on the page and in its zoomed layer. */
    public void clearSelection() {
        pageSelectionView.resetSelection();
        if (zoomSelectionView != null) {
            zoomSelectionView.resetSelection();
        }
    }

    /**
     * The media and product links of the page as the reader lays it out now, in view coordinates
     * at scale 1, or null when the page has none. Read off the main thread.
     */
    protected List<LinkMark> findLinkMarks() {
        return null;
    }

    private void loadLinkMarks() {
        List<RectF> areas = easyReadAreas;
        cancelLinks();
        easyReadAreas = areas;
        final PageTask<List<LinkMark>> task = new PageTask<>();
        task.callback = new PageTask.Callback<List<LinkMark>>() {
            @Override
            public void onResult(List<LinkMark> marks) {
                linkMarks = marks;
                invalidate();
            }
        };
        linkTask = task;
        task.execute(new Callable<List<LinkMark>>() {
            @Override
            public List<LinkMark> call() {
                return findLinkMarks();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (linkTask == task) {
                    linkTask = null;
                }
            }
        });
    }

    private void cancelLinks() {
        if (linkTask != null) {
            linkTask.setCancelled(true);
            linkTask = null;
        }
        linkMarks = null;
        easyReadAreas = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        List<RectF> areas = easyReadAreas;
        if (areas != null) {
            for (RectF area : areas) {
                canvas.drawRect(area.left * ReaderView.scale, area.top * ReaderView.scale,
                        area.right * ReaderView.scale, area.bottom * ReaderView.scale, areaPaint);
            }
        }
        List<LinkMark> marks = linkMarks;
        if (marks == null) {
            return;
        }
        for (LinkMark mark : marks) {
            markPaint.setColor(mark.color);
            canvas.drawRect(mark.area.left * ReaderView.scale, mark.area.top * ReaderView.scale,
                    mark.area.right * ReaderView.scale, mark.area.bottom * ReaderView.scale, markPaint);
        }
    }

    /** A square that marks a link on the page, in the colour of its tag. */
    public static final class LinkMark {
        final RectF area;
        final int color;

        public LinkMark(RectF area, int color) {
            this.area = area;
            this.color = color;
        }
    }

    /**
     * Work for the page done off the main thread. Its result reaches callback on the main thread,
     * unless the task was cancelled or its callback taken away first.
     */
    public static final class PageTask<T> {

        public interface Callback<T> {
            void onResult(T result);
        }

        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        public volatile Callback<T> callback;
        private volatile boolean cancelled;

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        /** Runs work on its own thread; done runs on the main thread afterwards in any case. */
        void execute(final Callable<T> work, final Runnable done) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    T result = null;
                    if (!cancelled) {
                        try {
                            result = work.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }
                    }
                    final T finalResult = result;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            done.run();
                            Callback<T> target = callback;
                            if (!cancelled && target != null) {
                                target.onResult(finalResult);
                            }
                        }
                    });
                }
            }).start();
        }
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
        qualityView.layout(0, 0, width, height);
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
