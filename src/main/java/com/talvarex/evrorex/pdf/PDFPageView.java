/*
 * Draws and hit-tests one page view of a PDF reader, shown as a single page or a two-page spread.
 * Touch points become page coordinates by subtracting the view's left and top and dividing by
 * ReaderView.scale. They are then matched against pdfiumCore link lists, chosen by the activity's
 * view mode, isDownloading2Active and which half was touched. Bitmaps come from
 * PDFActivity.renderPatch or from image files named by page index, and spreads join two scaled
 * halves through combineBitmaps. Each load that yields a bitmap records bitmapSize and broadcasts
 * it locally as "sizeAction". The context must be a PDFActivity, since many methods cast it.
 */
package com.talvarex.evrorex.pdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Pair;
import android.util.Size;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.evrorex.pdfium.PdfDocument;
import com.evrorex.pdfium.PdfiumCore;
import com.evrorex.pdfium.model.Link;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The superclass constructor runs first and supplies pageSize and the progress widgets fetched
 * below. showsSpread, the find methods and the load methods override PageView hooks.
 */
public class PDFPageView extends PageView {

    private PdfiumCore pdfiumCore;
    private TextView txtProgressLeft;
    private TextView txtProgressRight;
    private ProgressBar leftProgressBar;
    private ProgressBar rightProgressBar;
    /**
     * A flag string compared with "1", ignoring case. When it matches, spreads draw their halves
     * in reverse position and split loads pick the other page index.
     */
    private String rightToLeft;
    /**
     * Only the value "1" turns on subsampling and RGB_565 decoding of page files in
     * loadPageSpread.
     */
    private String downsample;
    /**
     * Added to getPageCount() / 2 to find the last spread when the page count is even. For
     * example, 20 pages with an offset of 1 make page 11 that spread.
     */
    private int pageOffset = 0;
    private Context context;
    /**
     * Set only through setPage and returned by getPage. It is also sent as the "pageNumber" extra
     * of spread and split broadcasts, and it stays 0 until set.
     */
    private int page;
    /**
     * Null until some load produces a bitmap; each such load overwrites it with that bitmap's
     * width and height.
     */
    Size bitmapSize = null;
    /**
     * Result of the last spread, split or file load, null included; loadPage does not update it.
     */
    Bitmap bitmap = null;

    /**
     * Side length, in page units, of the square that serves as a link's touch area in findLinkPair
     * and as its drawn mark in addLinkMarks.
     */
    int highlightSize;

    public PDFPageView(Context context, PdfiumCore pdfiumCore, Point parentSize,
                       String downsample, String myLocalPath, String filename,
                       String isRTL, int pageOffset) {
        super(context, pdfiumCore, parentSize, downsample, myLocalPath, filename, isRTL);
        this.context = context;
        this.pdfiumCore = pdfiumCore;
        txtProgressLeft = gettxtProgressLft();
        txtProgressRight = gettxtProgressRht();
        this.leftProgressBar = getLeftProgressBar();
        this.rightProgressBar = getRightProgressBar();
        this.rightToLeft = isRTL;
        this.downsample = downsample;
        this.pageOffset = pageOffset;
        // Uses pageSize as it stands after the superclass constructor has run, so this must come
        // after the super call.
        highlightSize = computeHighlightSize(pageSize);
    }

    /**
     * Allocates an ARGB_8888 canvas maxWidth wide and as tall as firstBitmap, then draws the two
     * inputs side by side. The left bitmap sits at x=0 and the right one starts at firstBitmap's
     * width, so two 500-wide halves with maxWidth 1000 fill 0-500 and 500-1000. Anything past
     * maxWidth is clipped. reversePosition only swaps which input goes left. Returns null when the
     * allocation runs out of memory; recycling the inputs is left to the caller.
     */
    private Bitmap combineBitmaps(Bitmap firstBitmap, Bitmap secondBitmap,
                                  int maxWidth, boolean reversePosition) {
        Bitmap combinedBitmap = null;
        try {
            combinedBitmap = Bitmap.createBitmap(maxWidth, firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Requests a garbage collection after the failed allocation; the error is then logged
            // and null tells the caller nothing was built.
            System.gc();
            ErrorReporter.logException(e);
            return null;
        }
        Canvas canvas = new Canvas(combinedBitmap);
        if (reversePosition) {
            canvas.drawBitmap(secondBitmap, 0, 0, null);
            canvas.drawBitmap(firstBitmap, firstBitmap.getWidth(),
                    0, null);

        } else {
            canvas.drawBitmap(firstBitmap, 0, 0, null);
            canvas.drawBitmap(secondBitmap, firstBitmap.getWidth(),
                    0, null);
        }
        return combinedBitmap;
    }

    /**
     * Finds the highlight link whose highlightSize square, anchored at the link's top-left corner,
     * contains the touch. Returns a Pair whose first value is {target text, page index as text}
     * and whose second is the Link itself. Returns null when nothing is hit or the list is empty.
     * Entries lacking bounds or target are skipped, and the first match in list order wins.
     */
    public Pair findLinkPair(float x, float y) {

        // Converts view coordinates to page units: with getLeft()=100 and scale 2, a touch at
        // x=300 becomes (300-100)/2 = 100. y is converted the same way using getTop().
        x = (x - getLeft()) / ReaderView.scale;
        y = (y - getTop()) / ReaderView.scale;
        // Page mode 1 reads the single-mode lists. Mode 2 with isDownloading2Active reads this page's lists.
        // Every other combination uses the split-half layout below.
        if (((PDFActivity) context).getViewMode() == 1) {
            // Each branch runs the same loop over a different list; only the list source and the
            // reported page index differ.
            if (pdfiumCore.getSingleModeHighlightLinks(pageIndex) != null &&
                    pdfiumCore.getSingleModeHighlightLinks(pageIndex).size() > 0) {
                List<Link> links = pdfiumCore.getSingleModeHighlightLinks(pageIndex);

                for (Link link : links) {

                    if (link == null || link.getBounds() == null ||
                            link.getTarget() == null)
                        continue;

                    RectF mapped = link.getBounds();

                    // Hit area is a fixed-size square anchored at the link's top-left corner
                    mapped.right = mapped.left + highlightSize;
                    mapped.bottom = mapped.top + highlightSize;

                    // RectF.contains counts the left and top edges as inside but not the right and
                    // bottom ones.
                    if (mapped.contains(x, y)) {
                        return Pair.create(new String[]{link.getTarget().toString(),
                                String.valueOf(pageIndex)}, link);
                    }
                }
            }
        } else if (((PDFActivity) (context)).getViewMode() == 2 &&
                ((PDFActivity) (context)).isDownloading2Active()) {
            // Same lookup as mode 1, but over the per-page highlight list of pageIndex.
            if (pdfiumCore.getPageHighlightLinks(pageIndex) != null &&
                    pdfiumCore.getPageHighlightLinks(pageIndex).size() > 0) {
                List<Link> links = pdfiumCore.getPageHighlightLinks(pageIndex);

                for (Link link : links) {

                    if (link == null || link.getBounds() == null ||
                            link.getTarget() == null)
                        continue;

                    RectF mapped = link.getBounds();
                    mapped.right = mapped.left + highlightSize;
                    mapped.bottom = mapped.top + highlightSize;
                    if (mapped.contains(x, y)) {
                        return Pair.create(new String[]{link.getTarget().toString(),
                                String.valueOf(pageIndex)}, link);
                    }
                }
            }
        } else {
            // In spread layout the first view holds page 0 on its right half only, so a touch on
            // the left half returns null.
            if (pageIndex == 0) {
                if (x > getWidth() / ReaderView.scale / 2.0F) {
                    // Makes x relative to the right page's left edge. With getWidth()=1000 at
                    // scale 1, x=700 becomes 200.
                    x = x - getWidth() / ReaderView.scale / 2.0F;
                    if (pdfiumCore.getPageHighlightLinks(pageIndex) != null &&
                            pdfiumCore.getPageHighlightLinks(pageIndex).size() > 0) {
                        List<Link> links = pdfiumCore.getPageHighlightLinks(pageIndex);

                        for (Link link : links) {

                            if (link == null || link.getBounds() == null ||
                                    link.getTarget() == null)
                                continue;

                            RectF mapped = link.getBounds();
                            mapped.right = mapped.left + highlightSize;
                            mapped.bottom = mapped.top + highlightSize;
                            if (mapped.contains(x, y)) {
                                // Reports page "0" as text, which equals pageIndex in this branch.
                                return Pair.create(new String[]{link.getTarget().toString(),
                                        "0"}, link);
                            }
                        }
                    }
                }
            } else {
                // Later spreads pair pageIndex on the left with pageIndex + 1 on the right. The
                // half is chosen by comparing x with half the scaled view width.
                if (x > getWidth() / ReaderView.scale / 2.0F) {
                    x = x - getWidth() / ReaderView.scale / 2.0F;
                    // The right half reads the list of the following page and reports pageIndex +
                    // 1.
                    if (pdfiumCore.getPageHighlightLinks(pageIndex + 1) != null &&
                            pdfiumCore.getPageHighlightLinks(pageIndex + 1).size() > 0) {
                        List<Link> links = pdfiumCore.getPageHighlightLinks(pageIndex + 1);

                        for (Link link : links) {

                            if (link == null || link.getBounds() == null ||
                                    link.getTarget() == null)
                                continue;

                            RectF mapped = link.getBounds();
                            mapped.right = mapped.left + highlightSize;
                            mapped.bottom = mapped.top + highlightSize;
                            if (mapped.contains(x, y)) {
                                return Pair.create(new String[]{link.getTarget().toString(),
                                        String.valueOf(pageIndex + 1)}, link);
                            }
                        }
                    }
                } else {
                    // On the left half x needs no shift, so the page coordinates computed above
                    // apply directly to pageIndex.
                    if (pdfiumCore.getPageHighlightLinks(pageIndex) != null &&
                            pdfiumCore.getPageHighlightLinks(pageIndex).size() > 0) {
                        List<Link> links = pdfiumCore.getPageHighlightLinks(pageIndex);

                        for (Link link : links) {

                            if (link == null || link.getBounds() == null ||
                                    link.getTarget() == null)
                                continue;

                            RectF mapped = link.getBounds();
                            mapped.right = mapped.left + highlightSize;
                            mapped.bottom = mapped.top + highlightSize;
                            if (mapped.contains(x, y)) {
                                return Pair.create(new String[]{link.getTarget().toString(),
                                        String.valueOf(pageIndex)}, link);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Outside the single-page layouts each view shows a spread of two pages. */
    @Override
    protected boolean showsSpread() {
        PDFActivity activity = (PDFActivity) context;
        // True when the superclass already says so, or when the mode is neither 1 nor 2 with
        // isDownloading2Active. For example, mode 2 while isDownloading2Active is false gives a
        // spread.
        return super.showsSpread() || !(activity.getViewMode() == 1
                || (activity.getViewMode() == 2 && activity.isDownloading2Active()));
    }

    /** The title areas of the easy-read articles on the page or pages shown, as the reader taps them. */
    @Override
    protected List<RectF> findEasyReadAreas() {
        PDFActivity activity = (PDFActivity) context;
        // The second argument is true for every view mode except 1; the activity's isNetworkLoaded
        // flag is passed through unchanged.
        List<Articles> articles = pdfiumCore.getArticles(pageIndex, activity.getViewMode() != 1, activity.isNetworkLoaded());
        List<RectF> areas = new ArrayList<>();
        for (Articles article : articles) {
            // Copies each rectangle, so callers can change the returned areas without touching the
            // article objects.
            areas.add(new RectF(article.getCoOrdinatesRect()));
        }
        // An empty result becomes null, so callers test for null rather than for an empty list.
        return areas.isEmpty() ? null : areas;
    }

    /**
     * The media and product links of the page or pages shown, from the same lists and halves as
     * findLinkPair, each marked by the highlightSize square that answers a touch.
     */
    @Override
    protected List<LinkMark> findLinkMarks() {
        // Marks come from the same list and half that findLinkPair would search for the current
        // layout.
        List<LinkMark> marks = new ArrayList<>();
        PDFActivity activity = (PDFActivity) context;
        if (activity.getViewMode() == 1) {
            addLinkMarks(marks, pdfiumCore.getSingleModeHighlightLinks(pageIndex), 0);
        } else if (activity.getViewMode() == 2 && activity.isDownloading2Active()) {
            addLinkMarks(marks, pdfiumCore.getPageHighlightLinks(pageIndex), 0);
        } else {
            // Half the view width in page units, which is the x where the right page starts. For
            // example, getWidth()=1000 at scale 2 gives 250.
            float half = getWidth() / ReaderView.scale / 2.0F;
            if (pageIndex == 0) {
                // The first spread holds page 0 on its right half, so its marks shift right by
                // half, matching where findLinkPair looks for it.
                addLinkMarks(marks, pdfiumCore.getPageHighlightLinks(0), half);
            } else {
                addLinkMarks(marks, pdfiumCore.getPageHighlightLinks(pageIndex), 0);
                // Page pageIndex fills the left half unshifted and pageIndex + 1 the right half,
                // the same split findLinkPair uses.
                addLinkMarks(marks, pdfiumCore.getPageHighlightLinks(pageIndex + 1), half);
            }
        }
        // No marks gives null, in the same way findEasyReadAreas handles areas.
        return marks.isEmpty() ? null : marks;
    }

    /**
     * Appends one mark per usable link, placed at the link's top-left corner plus offsetX. A null
     * list adds nothing, and links lacking bounds or target are skipped as in findLinkPair.
     */
    private void addLinkMarks(List<LinkMark> marks, List<Link> links, float offsetX) {
        if (links == null) {
            return;
        }
        for (Link link : links) {
            if (link == null || link.getBounds() == null || link.getTarget() == null) {
                continue;
            }
            // Media links are red; a product link takes the colour of its tag.
            int color = Color.RED;
            // Only a PdfDocument.Link carries a tag colour; any other Link keeps red.
            String tagColor = link instanceof PdfDocument.Link ? ((PdfDocument.Link) link).getTagColor() : null;
            if (tagColor != null && !tagColor.isEmpty()) {
                try {
                    // A missing leading # is added, so "00FF00" and "#00FF00" both parse to green.
                    // A string that Color.parseColor rejects is logged and the mark stays red.
                    color = Color.parseColor(tagColor.startsWith("#") ? tagColor : "#" + tagColor);
                } catch (IllegalArgumentException e) {
                    ErrorReporter.logException(e);
                }
            }
            float left = link.getBounds().left + offsetX;
            float top = link.getBounds().top;
            // Alpha 160 of 255 makes the mark about 63 percent opaque. The tag colour's own alpha
            // is dropped and only its red, green and blue are kept.
            marks.add(new LinkMark(new RectF(left, top, left + highlightSize, top + highlightSize),
                    Color.argb(160, Color.red(color), Color.green(color), Color.blue(color))));
        }
    }

    /**
     * Finds the page link whose full bounds contain the touch. It uses the same coordinate
     * conversion, view-mode choice and half split as findLinkPair, but searches the page-link
     * lists instead of the highlight lists. Returns {target text, page index as text} for the
     * first match, or null.
     */
    public String[] findLinkAt(float x, float y) {

        x = (x - getLeft()) / ReaderView.scale;
        y = (y - getTop()) / ReaderView.scale;
        if (((PDFActivity) context).getViewMode() == 1) {
            if (pdfiumCore.getSingleModePageLinks(pageIndex) != null &&
                    pdfiumCore.getSingleModePageLinks(pageIndex).size() > 0) {
                List<Link> links = pdfiumCore.getSingleModePageLinks(pageIndex);

                for (Link link : links) {

                    if (link == null || link.getBounds() == null ||
                            link.getTarget() == null)
                        continue;

                    RectF mapped = link.getBounds();
                    // Unlike findLinkPair, the bounds are tested as stored, with no highlightSize
                    // square.
                    if (mapped.contains(x, y))
                        return new String[]{link.getTarget().toString(), String.valueOf(pageIndex)};
                }
            }
        } else if (((PDFActivity) (context)).getViewMode() == 2 &&
                ((PDFActivity) (context)).isDownloading2Active()) {
            if (pdfiumCore.getPageLinks(pageIndex) != null &&
                    pdfiumCore.getPageLinks(pageIndex).size() > 0) {
                List<Link> links = pdfiumCore.getPageLinks(pageIndex);

                for (Link link : links) {

                    if (link == null || link.getBounds() == null ||
                            link.getTarget() == null)
                        continue;

                    RectF mapped = link.getBounds();
                    if (mapped.contains(x, y))
                        return new String[]{link.getTarget().toString(), String.valueOf(pageIndex)};
                }
            }
        } else {
            // On the first spread only the right half holds page 0; a touch on the left half never
            // matches.
            if (pageIndex == 0) {

                if (x > getWidth() / ReaderView.scale / 2.0F) {
                    x = x - getWidth() / ReaderView.scale / 2.0F;
                    if (pdfiumCore.getPageLinks(pageIndex) != null &&
                            pdfiumCore.getPageLinks(pageIndex).size() > 0) {
                        List<Link> links = pdfiumCore.getPageLinks(pageIndex);

                        for (Link link : links) {
                            if (link == null || link.getBounds() == null ||
                                    link.getTarget() == null)
                                continue;

                            RectF mapped = link.getBounds();
                            if (mapped.contains(x, y))
                                return new String[]{link.getTarget().toString(), "0"};
                        }
                    }
                }
            } else {
                // On the right half, x becomes relative to the right page and the next page's
                // links are searched.
                if (x > getWidth() / ReaderView.scale / 2.0F) {
                    x = x - getWidth() / ReaderView.scale / 2.0F;
                    if (pdfiumCore.getPageLinks(pageIndex + 1) != null &&
                            pdfiumCore.getPageLinks(pageIndex + 1).size() > 0) {
                        List<Link> links = pdfiumCore.getPageLinks(pageIndex + 1);

                        for (Link link : links) {
                            if (link == null || link.getBounds() == null ||
                                    link.getTarget() == null)
                                continue;

                            RectF mapped = link.getBounds();
                            if (mapped.contains(x, y))
                                return new String[]{link.getTarget().toString(), String.valueOf(pageIndex + 1)};
                        }
                    }
                } else {
                    if (pdfiumCore.getPageLinks(pageIndex) != null &&
                            pdfiumCore.getPageLinks(pageIndex).size() > 0) {
                        List<Link> links = pdfiumCore.getPageLinks(pageIndex);

                        for (Link link : links) {
                            if (link == null || link.getBounds() == null ||
                                    link.getTarget() == null)
                                continue;

                            RectF mapped = link.getBounds();
                            if (mapped.contains(x, y))
                                return new String[]{link.getTarget().toString(), String.valueOf(pageIndex)};
                        }
                    }
                }
            }
        }


        return null;
    }

    /**
     * Only doublePageSide 1 changes anything. In mode 2 without isDownloading2Active, dualPageMode selects
     * which bar shows the progress. In every other mode the left bar shows it. Any exception is
     * logged, so a failed update leaves the bars as they were.
     */
    protected void updateProgress(final int progress, int doublePageSide, boolean dualPageMode, int firstPage) {
        try {
            PDFActivity activity = (PDFActivity) context;

            // Mode 2 without isDownloading2Active is the only case that uses both bars; the else
            // branch serves every other mode.
            if ((activity.getViewMode() == 2
                    && !((PDFActivity) context).isDownloading2Active())) {
                // A two-page spread being loaded: the left bar carries the progress, while the
                // right label shows the waiting text and its bar is left as it was.
                if (dualPageMode && doublePageSide == 1) {
                    txtProgressLeft.setVisibility(VISIBLE);
                    leftProgressBar.setVisibility(VISIBLE);
                    leftProgressBar.setProgress(progress);
                    txtProgressLeft.setText("              " + context.getString(R.string.com_facebook_loading)
                            + "              ");
                    txtProgressRight.setText
                            (context.getString(R.string.waitingtodownload));
                } else if (!dualPageMode && doublePageSide == 1) {
                    // A single page: the right bar carries the progress, and unless firstPage is 0
                    // the left bar is shown full at 100.
                    if (firstPage != 0) {
                        txtProgressLeft.setVisibility(VISIBLE);
                        txtProgressLeft.setText("             " + context.getString(R.string.com_facebook_loading)
                                + "             ");
                        leftProgressBar.setVisibility(VISIBLE);
                        leftProgressBar.setProgress(100);

                    }
                    txtProgressRight.setVisibility(VISIBLE);
                    txtProgressRight.setText("             " + context.getString(R.string.com_facebook_loading)
                            + "             ");
                    rightProgressBar.setVisibility(VISIBLE);
                    rightProgressBar.setProgress(progress);
                }
            } else {
                // The other modes use only the left bar and label.
                if (doublePageSide == 1) {
                    txtProgressLeft.setVisibility(VISIBLE);
                    leftProgressBar.setVisibility(VISIBLE);
                    leftProgressBar.setProgress(progress);
                    txtProgressLeft.setText("           " + context.getString(R.string.com_facebook_loading) + "           ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            ErrorReporter.logException(e);
        }
    }

    @Override
    protected void loadPage(BitmapHolder holder, final int x, final int y, final int width, final int height, final int puserWidth, final int puserHeight) {

        // Renders the requested patch through the activity. The holder gets the result even when
        // it is null, so a failed render clears it.
        Bitmap bitmap = ((PDFActivity) context).renderPatch(pageIndex, x, y, width, height, puserWidth, puserHeight, "");
        holder.setBitmap(bitmap);
        if (bitmap != null) {
            bitmapSize = new Size(bitmap.getWidth(), bitmap.getHeight());
            // Unlike the spread and split broadcasts, this one has no pageNumber extra, and
            // this.bitmap is left unchanged.
            Intent i = new Intent("sizeAction");
            i.putExtra("height", bitmapSize.getHeight());
            i.putExtra("width", bitmapSize.getWidth());
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    /**
     * Builds a two-page spread from page image files in dir, scaling each half to puserWidth/2 by
     * puserHeight and joining them x pixels wide. With width_landscape 0, pageIndex goes on the
     * right half beside a blank. The last spread of an even page count puts pageIndex on the left
     * beside a blank. Any other spread needs files for both pageIndex and pageIndex + 1. A
     * rightToLeft of "1" reverses the halves. A missing file or running out of memory leaves the
     * holder null.
     */
    @Override
    protected void loadPageSpread(BitmapHolder holder, final int x, final int y, final int width,
                                  final int height, final int puserWidth, final int puserHeight,
                                  int page, String dir, int width_landscape) {
        try {
            Bitmap firstPage = null;
            Bitmap secondPage = null;
            boolean reversePosition = false;
            int startIndex = pageIndex;
            int secondIndex = pageIndex + 1;
            // Separate options for the second page, so its sample size is worked out from its own
            // dimensions.
            BitmapFactory.Options o = new BitmapFactory.Options();
            BitmapFactory.Options secondOptions = new BitmapFactory.Options();
            int w, h = 0, wsle;
            PDFActivity activity = (PDFActivity) context;
            if (width_landscape == 0) {
                // Each page file is named by its page index inside dir.
                if (new File(dir + "/" + pageIndex).exists()) {
                    // Bounds-only pass: decoding fills outWidth and outHeight without allocating
                    // pixels.
                    o.inJustDecodeBounds = true;

                    File file = new File(dir + "/" + pageIndex);
                    // Reads the whole file so its first three bytes can be checked for the prefix.
                    int size = (int) file.length();
                    byte[] fileBytes = new byte[size];
                    try (FileInputStream fis = new FileInputStream(file)) {
                        fis.read(fileBytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }

                    // Page files may start with a three-space prefix before the image data
                    if ((fileBytes.length > 3) && (fileBytes[0] == 0x20) && (fileBytes[1] == 0x20)
                            && (fileBytes[2] == 0x20)) {
                        BitmapFactory.decodeByteArray(fileBytes, 3, fileBytes.length - 3, o);
                    } else
                        BitmapFactory.decodeFile(dir + "/" + pageIndex, o);

                    w = o.outWidth;
                    h = o.outHeight;
                    int il = x / 2;
                    // Subsamples only when downsample is "1" and the page is wider than half the
                    // spread width x/2 or taller than y. For example, a 2000x2800 page with x=1200
                    // and y=900 gives a height ratio of round(2800/900)=3 and a width ratio of
                    // round(2000/600)=3. The smaller of the two, 3, becomes inSampleSize.
                    if ((w > il || h > y) && this.downsample.equals("1")) {
                        final int heightRatio = Math.round((float) h / y);
                        final int widthRatio = Math.round((float) w / (x / 2));
                        // RGB_565 stores each pixel in half the memory of ARGB_8888 and has no
                        // alpha channel.
                        o.inPreferredConfig = Bitmap.Config.RGB_565;
                        o.inDither = true;
                        o.inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                    }
                    // The next decode produces pixels using the options just set.
                    o.inJustDecodeBounds = false;

                    try {
                        // The left half stays blank, since this layout shows one page.
                        firstPage = Bitmap
                                .createBitmap(puserWidth / 2, puserHeight,
                                        Bitmap.Config.RGB_565);

                        Bitmap bm1;

                        // Reads the file again for the real decode, this time with the sample size
                        // applied.
                        File file1 = new File(dir + "/" + pageIndex);
                        int size1 = (int) file1.length();
                        byte[] fileBytes1 = new byte[size1];
                        try (FileInputStream fis = new FileInputStream(file1)) {
                            fis.read(fileBytes1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }

                        if ((fileBytes1.length > 3) && (fileBytes1[0] == 0x20) && (fileBytes1[1] == 0x20)
                                && (fileBytes1[2] == 0x20)) {
                            bm1 = BitmapFactory.decodeByteArray(fileBytes1, 3, fileBytes1.length - 3, o);
                        } else
                            bm1 = BitmapFactory.decodeFile(dir + "/" + pageIndex, o);

                        // A failed decode still gives a blank right half, so the spread is drawn
                        // anyway.
                        if (bm1 == null)
                            secondPage = Bitmap.createBitmap(puserWidth / 2,
                                    puserHeight, Bitmap.Config.RGB_565);
                        else
                            try {
                                secondPage = Bitmap.createScaledBitmap(bm1, puserWidth / 2,
                                        puserHeight, true);
                                bm1.recycle();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                bm1.recycle();
                                System.gc();
                                holder.setBitmap(null);
                                ErrorReporter.logException(e);
                                return;
                            }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                        holder.setBitmap(null);
                        ErrorReporter.logException(e);
                        return;
                    }
                    // Reverse position draws the page on the left half instead.
                    if (rightToLeft.equalsIgnoreCase("1")) {
                        reversePosition = true;
                    }
                }
            } else if (page == activity.getPageCount() / 2 + pageOffset
                    && activity.getPageCount() % 2 == 0) {
                if (new File(dir + "/" + startIndex).exists()) {
                    o.inJustDecodeBounds = true;

                    File file = new File(dir + "/" + pageIndex);
                    int size = (int) file.length();
                    byte[] fileBytes = new byte[size];
                    try (FileInputStream fis = new FileInputStream(file)) {
                        fis.read(fileBytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }

                    if ((fileBytes.length > 3) && (fileBytes[0] == 0x20) && (fileBytes[1] == 0x20)
                            && (fileBytes[2] == 0x20)) {
                        // The bounds pass reads pageIndex, which is the same value as startIndex
                        // here.
                        BitmapFactory.decodeByteArray(fileBytes, 3, fileBytes.length - 3, o);
                    } else
                        BitmapFactory.decodeFile(dir + "/" + startIndex, o);

                    w = o.outWidth;
                    h = o.outHeight;
                    int il = x / 2;
                    if ((w > il || h > y) && this.downsample.equals("1")) {
                        final int heightRatio = Math.round((float) h / y);
                        final int widthRatio = Math.round((float) w / (x / 2));
                        o.inPreferredConfig = Bitmap.Config.RGB_565;
                        o.inDither = true;
                        o.inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                    }
                    o.inJustDecodeBounds = false;

                    try {
                        // Here the right half is the blank one and pageIndex is decoded into the
                        // left half, the mirror of the width_landscape 0 case.
                        secondPage = Bitmap
                                .createBitmap(puserWidth / 2, puserHeight,
                                        Bitmap.Config.RGB_565);
                        Bitmap bm1;

                        File file1 = new File(dir + "/" + pageIndex);
                        int size1 = (int) file1.length();
                        byte[] fileBytes1 = new byte[size1];
                        try (FileInputStream fis = new FileInputStream(file1)) {
                            fis.read(fileBytes1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }

                        if ((fileBytes1.length > 3) && (fileBytes1[0] == 0x20) && (fileBytes1[1] == 0x20)
                                && (fileBytes1[2] == 0x20)) {
                            bm1 = BitmapFactory.decodeByteArray(fileBytes1, 3, fileBytes1.length - 3, o);
                        } else
                            bm1 = BitmapFactory.decodeFile(dir + "/" + pageIndex, o);

                        if (bm1 == null)
                            firstPage = Bitmap.createBitmap(puserWidth / 2, puserHeight,
                                    Bitmap.Config.RGB_565);
                        else
                            try {
                                firstPage = Bitmap.createScaledBitmap(bm1, puserWidth / 2, puserHeight, true);
                                bm1.recycle();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                bm1.recycle();
                                System.gc();
                                holder.setBitmap(null);
                                ErrorReporter.logException(e);
                                return;
                            }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                        holder.setBitmap(null);
                        ErrorReporter.logException(e);
                        return;
                    }
                    // Reverse position moves the lone page to the right half.
                    if (rightToLeft.equalsIgnoreCase("1")) {
                        reversePosition = true;
                    }
                }

            } else {
                // A general spread needs both files. If either is missing, nothing is built and
                // the holder ends up null.
                if (new File(dir + "/" + startIndex).exists() && new File(dir + "/" + secondIndex).exists()) {
                    o.inJustDecodeBounds = true;
                    Bitmap bm = null;
                    File file = new File(dir + "/" + pageIndex);
                    int size = (int) file.length();
                    byte[] fileBytes = new byte[size];
                    try (FileInputStream fis = new FileInputStream(file)) {
                        fis.read(fileBytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }

                    if ((fileBytes.length > 3) && (fileBytes[0] == 0x20) && (fileBytes[1] == 0x20)
                            && (fileBytes[2] == 0x20)) {
                        BitmapFactory.decodeByteArray(fileBytes, 3, fileBytes.length - 3, o);
                    } else
                        BitmapFactory.decodeFile(dir + "/" + pageIndex, o);


                    w = o.outWidth;

                    h = o.outHeight;
                    int hp = y;

                    // These ratios skip the size check used in the other branches, so any page is
                    // subsampled when downsample is "1". A ratio of 0 or 1 leaves the image at
                    // full size: for example, a 600-high page with y=900 gives round(0.67)=1.
                    final int heightRatio = Math.round((float) h / hp);
                    final int widthRatio = Math.round((float) w / (x / 2));
                    if (this.downsample.equals("1")) {
                        o.inPreferredConfig = Bitmap.Config.RGB_565;
                        o.inDither = true;
                        o.inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                    }

                    o.inJustDecodeBounds = false;

                    try {
                        File file1 = new File(dir + "/" + pageIndex);
                        int size1 = (int) file1.length();
                        byte[] fileBytes1 = new byte[size1];
                        try (FileInputStream fis = new FileInputStream(file1)) {
                            fis.read(fileBytes1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }

                        if ((fileBytes1.length > 3) && (fileBytes1[0] == 0x20) && (fileBytes1[1] == 0x20)
                                && (fileBytes1[2] == 0x20)) {
                            bm = BitmapFactory.decodeByteArray(fileBytes1, 3, fileBytes1.length - 3, o);
                        } else
                            bm = BitmapFactory.decodeFile(dir + "/" + pageIndex, o);

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                        holder.setBitmap(null);
                        ErrorReporter.logException(e);
                        return;
                    }
                    // The second page gets its own bounds pass, and its sample size comes from its
                    // own dimensions.
                    secondOptions.inJustDecodeBounds = true;
                    File file1 = new File(dir + "/" + secondIndex);
                    int size1 = (int) file1.length();
                    byte[] fileBytes1 = new byte[size1];
                    try (FileInputStream fis = new FileInputStream(file1)) {
                        fis.read(fileBytes1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }

                    if ((fileBytes1.length > 3) && (fileBytes1[0] == 0x20) && (fileBytes1[1] == 0x20)
                            && (fileBytes1[2] == 0x20)) {
                        int myFirstByte = 3;
                        BitmapFactory.decodeByteArray(fileBytes1, 3, fileBytes1.length - myFirstByte, secondOptions);
                    } else
                        BitmapFactory.decodeFile(dir + "/" + secondIndex, secondOptions);

                    // h is reused for the second page's height, while hp keeps the target height
                    // y.
                    wsle = secondOptions.outWidth;

                    h = secondOptions.outHeight;

                    final int heightRatio1 = Math.round((float) h / hp);
                    final int widthRatio1 = Math.round((float) wsle / (x / 2));
                    if (this.downsample.equals("1")) {
                        secondOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        secondOptions.inDither = true;
                        secondOptions.inSampleSize = heightRatio1 < widthRatio1 ? heightRatio1 : widthRatio1;
                    }
                    secondOptions.inJustDecodeBounds = false;

                    Bitmap bm2;
                    try {
                        File file3 = new File(dir + "/" + secondIndex);
                        int size3 = (int) file3.length();
                        byte[] fileBytes3 = new byte[size3];
                        try (FileInputStream fis = new FileInputStream(file3)) {
                            fis.read(fileBytes3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }

                        if ((fileBytes3.length > 3) && (fileBytes3[0] == 0x20) && (fileBytes3[1] == 0x20)
                                && (fileBytes3[2] == 0x20)) {
                            bm2 = BitmapFactory.decodeByteArray(fileBytes3, 3, fileBytes3.length - 3, secondOptions);
                        } else
                            bm2 = BitmapFactory.decodeFile(dir + "/" + secondIndex, secondOptions);

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                        holder.setBitmap(null);
                        ErrorReporter.logException(e);
                        return;
                    }
                    // Each half falls back to a blank half when its decode returned null, so one
                    // unreadable file still yields a spread.
                    if (bm != null) {
                        try {
                            firstPage = Bitmap.createScaledBitmap(bm, puserWidth / 2,
                                    puserHeight, true);
                            bm.recycle();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            bm.recycle();
                            System.gc();
                            holder.setBitmap(null);
                            ErrorReporter.logException(e);
                            return;
                        }
                    } else
                        try {
                            firstPage = Bitmap
                                    .createBitmap(puserWidth / 2, puserHeight,
                                            Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            System.gc();
                            holder.setBitmap(null);
                            ErrorReporter.logException(e);
                            return;
                        }
                    if (bm2 == null) {
                        try {
                            secondPage = Bitmap
                                    .createBitmap(puserWidth / 2, puserHeight,
                                            Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            System.gc();
                            holder.setBitmap(null);
                            ErrorReporter.logException(e);
                            return;
                        }
                    } else {
                        try {
                            secondPage = Bitmap.createScaledBitmap(bm2, puserWidth / 2,
                                    puserHeight, true);
                            bm2.recycle();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            bm2.recycle();
                            System.gc();
                            holder.setBitmap(null);
                            ErrorReporter.logException(e);
                            return;
                        }
                    }

                    // Reverse position puts pageIndex + 1 on the left and pageIndex on the right.
                    if (rightToLeft.equalsIgnoreCase("1"))
                        reversePosition = true;
                }
            }
            // Both halves exist only when a branch above ran to its end; otherwise the holder gets
            // null.
            if (firstPage != null && secondPage != null) {
                // The canvas is x wide, the full spread width, while each half is puserWidth / 2
                // wide.
                Bitmap combinedBitmap = combineBitmaps(firstPage,
                        secondPage, x, reversePosition);
                PDFActivity myActivity = (PDFActivity) context;
                // The halves have already been drawn into the new canvas, so they are recycled at
                // once.
                firstPage.recycle();
                secondPage.recycle();
                holder.setBitmap(combinedBitmap);
                // Set even when combineBitmaps ran out of memory and returned null.
                this.bitmap = combinedBitmap;
                if (combinedBitmap != null) {
                    bitmapSize = new Size(combinedBitmap.getWidth(), combinedBitmap.getHeight());
                    Intent i = new Intent("sizeAction");
                    i.putExtra("height", bitmapSize.getHeight());
                    i.putExtra("width", bitmapSize.getWidth());
                    // Carries the page given to setPage, which loadPage's broadcast does not
                    // include.
                    i.putExtra("pageNumber", this.page);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }

            } else {
                holder.setBitmap(null);
            }
        } catch (Exception e) {
            // Any other exception is only logged; the holder is not cleared here.
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * Builds the visible part of a spread being viewed partly, where leftWidth is how much of the
     * spread lies left of the shown area. Depending on leftWidth it renders one page alone, two
     * rendered pieces joined puserWidth wide, or one page shifted by -leftWidth. Each render goes
     * through PDFActivity.renderPatch. The result, which may be null, goes to both the holder and
     * this.bitmap.
     */
    @Override
    protected void loadSplitPage(BitmapHolder holder, final int x, final int y, final int width, final int height, final int puserWidth, final int puserHeight, int page, int width_landscape) {
        try {
            Bitmap combinedBitmap = null;
            Bitmap firstPage = null;
            Bitmap secondPage = null;
            // Width of the part of the spread left of the visible page
            int leftWidth = x / 2 - width;
            int startIndex = pageIndex;

            // When more than a full page width lies to the left, only a non-zero width_landscape
            // renders anything. It renders a single page: pageIndex + 1 when rightToLeft is "1",
            // otherwise pageIndex. For example, x=4000 and width=600 give leftWidth 1400, which
            // exceeds a page width of 900. With width_landscape 0 the holder gets null.
            if (leftWidth > ((PDFActivity) context).getPageWidth()) {
                if (width_landscape != 0) {
                    if (this.rightToLeft.equalsIgnoreCase("1")) {
                        secondPage = ((PDFActivity) context).renderPatch(startIndex + 1, x / 2, y,
                                width, height, puserWidth, puserHeight, "");
                    } else {
                        secondPage = ((PDFActivity) context).renderPatch(startIndex, x / 2, y,
                                width, height, puserWidth, puserHeight, "");
                    }
                    combinedBitmap = secondPage;
                }
            } else {
                // A page boundary falls inside the view, so the left piece is leftWidth wide and
                // the right piece getPageWidth() - leftWidth wide. For example, x=2000 and
                // width=600 give leftWidth 400, and with a page width of 900 the pieces are 400
                // and 500.
                if (leftWidth > 0) {
                    try {
                        // These first allocations fix the piece widths that are read below, and
                        // most branches then replace them with renders or blanks of those widths.
                        // In the last even spread without rightToLeft, the right piece keeps this
                        // blank.
                        firstPage = Bitmap.createBitmap(leftWidth, y, Bitmap.Config.ARGB_8888);
                        secondPage = Bitmap.createBitmap(((PDFActivity) context).getPageWidth() - leftWidth, puserHeight, Bitmap.Config.ARGB_8888);
                        // With width_landscape 0 only page 0 is rendered: on the left when
                        // rightToLeft is "1", otherwise on the right, and the other piece is
                        // blank.
                        if (width_landscape == 0) {
                            if (rightToLeft.equalsIgnoreCase("1")) {
                                firstPage = ((PDFActivity) context).renderPatch(0, x / 2, y, width, height, firstPage.getWidth(), puserHeight, "");
                                secondPage = Bitmap.createBitmap(secondPage.getWidth(), puserHeight, Bitmap.Config.ARGB_8888);
                            } else {
                                firstPage = Bitmap.createBitmap(firstPage.getWidth(), puserHeight, Bitmap.Config.ARGB_8888);
                                secondPage = ((PDFActivity) context).renderPatch(0, x / 2, y, 0, height, secondPage.getWidth(), puserHeight, "");
                            }
                        } else if (page == ((PDFActivity) context).getPageCount() / 2 + pageOffset
                                && ((PDFActivity) context).getPageCount() % 2 == 0) {
                            if (rightToLeft.equalsIgnoreCase("1")) {
                                firstPage = Bitmap.createBitmap(firstPage.getWidth(), puserHeight, Bitmap.Config.ARGB_8888);
                                secondPage = ((PDFActivity) context).renderPatch(startIndex, x / 2, y, 0, height, secondPage.getWidth(), puserHeight, "");
                            } else {
                                firstPage = ((PDFActivity) context).renderPatch(startIndex, x / 2, y, width, height, firstPage.getWidth(), puserHeight, "");
                            }
                        } else {
                            // Otherwise both pieces are rendered, pageIndex on the left and
                            // pageIndex + 1 on the right, swapped when rightToLeft is "1".
                            if (rightToLeft.equalsIgnoreCase("1")) {
                                firstPage = ((PDFActivity) context).renderPatch(startIndex + 1, x / 2, y, width, height, firstPage.getWidth(), puserHeight, "");
                                secondPage = ((PDFActivity) context).renderPatch(startIndex, x / 2, y, 0, height, secondPage.getWidth(), puserHeight, "");
                            } else {
                                firstPage = ((PDFActivity) context).renderPatch(startIndex, x / 2, y, width, height, firstPage.getWidth(), puserHeight, "");
                                secondPage = ((PDFActivity) context).renderPatch(startIndex + 1, x / 2, y, 0, height, secondPage.getWidth(), puserHeight, "");
                            }
                        }
                        // The pieces are combined without reversing, since the branches above
                        // already chose which page goes on each side. The canvas is puserWidth
                        // wide.
                        combinedBitmap = combineBitmaps(firstPage, secondPage, puserWidth, false);
                        firstPage.recycle();
                        secondPage.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // The view starts at or to the right of the page boundary, so one page is
                    // rendered with -leftWidth passed where other calls pass width or 0. For
                    // example, x=2000 and width=1200 give leftWidth -200, so 200 is passed. In the
                    // last spread of an even page count nothing is rendered and the holder gets
                    // null.
                    if (page != ((PDFActivity) context).getPageCount() / 2 + pageOffset
                            || ((PDFActivity) context).getPageCount() % 2 != 0) {
                        if (width_landscape == 0) {
                            // With width_landscape 0 the page rendered is always page 0.
                            secondPage = ((PDFActivity) context).renderPatch(0, x / 2, y, -leftWidth, height, puserWidth, puserHeight, "");
                        } else if (this.rightToLeft.equalsIgnoreCase("1")) {
                            secondPage = ((PDFActivity) context).renderPatch(startIndex, x / 2, y, -leftWidth, height, puserWidth, puserHeight, "");
                        } else {
                            secondPage = ((PDFActivity) context).renderPatch(startIndex + 1, x / 2, y, -leftWidth, height, puserWidth, puserHeight, "");
                        }
                        combinedBitmap = secondPage;
                    }
                }
            }

            // The holder and this.bitmap both take the result, null included.
            holder.setBitmap(combinedBitmap);
            this.bitmap = combinedBitmap;
            if (combinedBitmap != null) {
                bitmapSize = new Size(combinedBitmap.getWidth(), combinedBitmap.getHeight());
                Intent i = new Intent("sizeAction");
                i.putExtra("height", bitmapSize.getHeight());
                i.putExtra("width", bitmapSize.getWidth());
                i.putExtra("pageNumber", this.page);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.setBitmap(null);
            ErrorReporter.logException(e);
        }
    }


    /**
     * Loads the single page image for pageIndex from dir at full resolution, or a blank puserWidth
     * by puserHeight bitmap when decoding fails. An image wider or taller than 2048 is decoded
     * again and scaled to puserWidth by puserHeight. A missing file, running out of memory, or an
     * exception outside the file reads gives the holder null.
     */
    @Override
    protected void loadPageFromFile(BitmapHolder holder, int x, int y, int width, int height, int puserWidth, int puserHeight, String dir) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        try {
            if (new File(dir + "/" + pageIndex).exists()) {
                try {
                    File file = new File(dir + "/" + pageIndex);
                    int size = (int) file.length();
                    byte[] fileBytes = new byte[size];

                    try (FileInputStream fis = new FileInputStream(file)) {
                        fis.read(fileBytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.logException(e);
                    }

                    if ((fileBytes.length > 3) && (fileBytes[0] == 0x20) && (fileBytes[1] == 0x20)
                            && (fileBytes[2] == 0x20)) {
                        bitmap = BitmapFactory.decodeByteArray(fileBytes, 3, fileBytes.length - 3, options);
                    } else
                        bitmap = BitmapFactory.decodeFile(dir + "/" + pageIndex, options);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    holder.setBitmap(null);
                    System.gc();
                    ErrorReporter.logException(e);
                    return;
                }
                // A decode that returns null falls back to a blank RGB_565 bitmap at the target
                // size, so the view still gets a bitmap.
                if (bitmap == null) {
                    try {
                        bitmap = Bitmap.createBitmap(puserWidth, puserHeight, android.graphics.Bitmap.Config.RGB_565);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        holder.setBitmap(null);
                        System.gc();
                        ErrorReporter.logException(e);
                        return;
                    }
                } else {
                    // For example, a 2400x1600 image is decoded again and scaled, while a
                    // 2048x2048 image is kept as it is.
                    if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
                        // The oversized decode is released before the second decode to free its
                        // memory.
                        bitmap.recycle();
                        try {

                            File file = new File(dir + "/" + pageIndex);
                            int size = (int) file.length();
                            byte[] fileBytes = new byte[size];

                            try (FileInputStream fis = new FileInputStream(file)) {
                                fis.read(fileBytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorReporter.logException(e);
                            }

                            if ((fileBytes.length > 3) && (fileBytes[0] == 0x20) && (fileBytes[1] == 0x20)
                                    && (fileBytes[2] == 0x20)) {
                                // The second decode uses the same options, so it is again full
                                // size before being scaled down.
                                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(fileBytes, 3, fileBytes.length - 3, options),
                                        puserWidth, puserHeight, true);
                            } else
                                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(dir + "/" + pageIndex, options),
                                        puserWidth, puserHeight, true);

                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            holder.setBitmap(null);
                            System.gc();
                            ErrorReporter.logException(e);
                            return;
                        }
                    }
                }
                holder.setBitmap(bitmap);
                this.bitmap = bitmap;
                if (bitmap != null) {
                    bitmapSize = new Size(bitmap.getWidth(), bitmap.getHeight());
                    Intent i = new Intent("sizeAction");
                    i.putExtra("height", bitmapSize.getHeight());
                    i.putExtra("width", bitmapSize.getWidth());
                    // Unlike the other broadcasts, this one also carries the bitmap itself, which
                    // the Intent accepts because Bitmap is Parcelable.
                    i.putExtra("bitmap", this.bitmap);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
            } else {
                // No file exists for this page, so the holder is cleared and no broadcast is sent.
                holder.setBitmap(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.setBitmap(null);
            ErrorReporter.logException(e);
        }
    }


    /**
     * Size of the last loaded bitmap, or null if no load has produced one yet.
     */
    public Size getBitMapSize() {
        return bitmapSize;
    }

    /**
     * The bitmap from the last spread, split or file load; results from loadPage are not returned
     * here.
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Returns the value given to setPage, or 0 if it was never called.
     */
    @Override
    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }



}
