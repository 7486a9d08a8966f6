package com.talvarex.evrorex.pdf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvarex.evrorex.models.Interactive;
import com.talvarex.evrorex.models.SubscribeViewHolder;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.evrorex.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;

/**
 * Maps list positions to pages. In single-page layout (reading orientation 1, or 2 with
 * single-page landscape) each position is one pages entry. Otherwise position 0 is the cover and
 * later positions are two-page spreads.
 */
public class PdfPageAdapter extends BaseAdapter
{
    private String adPageNo;
    private String url;
    private String magazineName = "";
    private String userId = "";
    private final Context context;
    private ArrayList pages;
    private Interactive interactive;
    private PdfiumCore pdfiumCore;
    private boolean isSinglePage = false;
    private String pdfDir;
    private String pdfName;
    private int pageIndex;
    private int startPage;
    private String pdfId = "";
    private String baseUrl = "";
    private String magazineId = "";
    private String tokenA = "";
    private String sourceTag = "";
    private boolean subscribeFlag = false;
    private PDFActivity activity = null;
    public boolean reloadPending = false;
    private boolean isAd = false;
    private String adType = "";
    private int deviceWidth = 0;
    private int deviceHeight = 0;
    private int realWidth = 0;
    private int visibleHeight = 0;

    private int currentPosition;

    /**
     * context must be a PDFActivity, because the cast throws ClassCastException for any other
     * Context. pages must hold PdfItem entries.
     */
    public PdfPageAdapter(Context context, PdfiumCore pdfiumCore, String pdfDir, ArrayList pages, int startPage, String pdfId, String baseUrl, String pdfName, String magazineId, String magazineTitle, String sourceTag, boolean subscribeFlag, String userId, String tokenA, boolean isSinglePage)
    {
        this.context = context;
        this.activity = (PDFActivity) context;

        this.startPage = startPage;
        this.pdfDir = pdfDir;
        this.pages = pages;
        this.pdfId = pdfId;
        this.baseUrl = baseUrl;
        this.pdfName = pdfName;
        this.magazineId = magazineId;
        this.tokenA = tokenA;
        this.magazineName = magazineTitle;
        this.sourceTag = sourceTag;
        this.userId = userId;
        this.pdfiumCore = pdfiumCore;
        this.subscribeFlag = subscribeFlag;
        this.isSinglePage = isSinglePage;
    }

    /** The number of ad pages placed among the pages: the spreads the layout adds for them. */
    public void setAdCount(int startPage) {
        this.startPage = startPage;
    }

    /**
     * Single-page layout gives one position per item, plus a trailing subscribe slot in preview
     * mode. Spread layout gives the integer half of the total, plus startPage, plus the cover;
     * e.g. 12 pages with startPage 1 gives 6 + 1 + 1 = 8.
     */
    @Override
    public int getCount() {
        if (activity.getViewMode() == 1 || (activity.getViewMode() == 2 && activity.isDownloading2Active())) {
            if (activity.isPreviewMode()) return pages.size() + 1;
            else return pages.size();
        } else return (activity.getPageCount() / 2) + startPage + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int currentPage = 0,pageNoOne = 0;

        // Per-bind fields are reset first so an ad flag or Interactive left by the previous
        // position cannot leak into this one.
        adType = "";
        isAd = false;
        interactive = null;

        // Compared with the activity's current position so temp images load only for that page and
        // its two neighbours.
        currentPosition = position;

        if (activity.getViewMode() == 1 || (activity.getViewMode() == 2 && activity.isDownloading2Active())) {
            currentPage = position;
            // Positions past the list clamp to the last item. Position == pages.size() is the
            // preview subscribe slot and is skipped below.
            if (position > pages.size()) {
                currentPage = (pages.size() - 1);
            }
            pageIndex = currentPage;

            try {
                if (!activity.isPreviewMode() || position != getCount() - 1) {
                    // An empty devicePath marks an ad; otherwise it holds the page number. A
                    // non-numeric value throws NumberFormatException, which is logged and leaves
                    // pageNoOne at 0.
                    if (!((PdfItem) pages.get(currentPage)).getDevicePath().equals("")) {
                        pageNoOne = Integer.parseInt(((PdfItem) pages.get(currentPage)).getDevicePath());
                    } else {
                        isAd = true;
                        url = ((PdfItem) pages.get(currentPage)).getUrl();
                        adPageNo = ((PdfItem) pages.get(currentPage)).getAdPageNo();
                        adType = ((PdfItem) pages.get(currentPage)).getType();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.logException(e);
            }
        } else {
            // Position 0 is the cover, shown alone, and may itself be an ad.
            if (position == 0) {
                if (((PdfItem) pages.get(0)).getDevicePath().isEmpty()) {
                    currentPage = 0;
                    isAd = true;
                    url = ((PdfItem) pages.get(0)).getUrl();
                    adType = ((PdfItem) pages.get(0)).getType();
                    adPageNo = ((PdfItem) pages.get(0)).getAdPageNo();
                } else {
                    pageIndex = currentPage;
                    pageNoOne = Integer.parseInt(((PdfItem) pages.get(0)).getDevicePath());
                }
            } else {
                // The last spread shows a single trailing page. With 12 pages and startPage 1 this
                // is position 7, the last one getCount allows.
                if (position == (activity.getPageCount() / 2) + startPage) {
                    if (activity.getPageCount() % 2 == 1) {
                        pageNoOne = Integer.parseInt(((PdfItem) pages.get(pages.size() - 2)).getDevicePath());
                    } else {
                        pageNoOne = Integer.parseInt(((PdfItem) pages.get(pages.size() - 1)).getDevicePath());
                    }

                    if (isSinglePage) pageIndex = position;
                    else pageIndex = ((PdfItem) pages.get(0)).getDevicePath().isEmpty() ? position - 1 : position;
                } else {
                    // Count the ad pages that come before this spread
                    int adCount = 0;
                    if (startPage != 0) {
                        // The bound is re-read on each pass, so every ad found ends the scan one
                        // item earlier. The scan runs only when startPage is non-zero;
                        // out-of-range reads are logged and the scan continues.
                        for (int i = 0; i < (position * 2) - 1 - adCount; i++) {
                            try {
                                if (((PdfItem) pages.get(i)).getDevicePath().equals("")) {
                                    adCount++;
                                }

                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                                ErrorReporter.logException(e);

                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorReporter.logException(e);
                            }
                        }
                    }

                    // An ad cover shifts pageIndex back by one.
                    if (((PdfItem) pages.get(0)).getDevicePath().isEmpty()) {
                        pageIndex = position - 1;
                    } else {
                        pageIndex = position;
                    }

                    // With an ad cover, position 1 starts at item 1.
                    if (position == 1 && ((PdfItem) pages.get(0)).getDevicePath().isEmpty()) {
                        currentPage = 1;
                    } else {
                        // The spread starts at (position*2)-1 minus the preceding ads, clamped to
                        // the last item; e.g. position 3 with one ad before it gives 6-1-1 = 4.
                        currentPage = (position * 2) - 1 - adCount;
                        if (currentPage >= pages.size()) currentPage = pages.size() - 1;
                    }

                    if (((PdfItem) pages.get(currentPage)).getDevicePath().equals("")) {
                        isAd = true;
                        url = ((PdfItem) pages.get(currentPage)).getUrl();
                        adType = ((PdfItem) pages.get(currentPage)).getType();
                        adPageNo = ((PdfItem) pages.get(currentPage)).getAdPageNo();
                    } else {
                        pageNoOne = Integer.parseInt(((PdfItem) pages.get(currentPage)).getDevicePath());
                    }
                }
            }
        }

        if (isAd)
        {
            if(adType.equals("adpdf"))
            {
                String adPath = EvrorexApp.storagePath+"/ads";
                String campaignId = ((PdfItem) pages.get(currentPage)).getCampaignId();
                Interactive videoInter = (((PdfItem) pages.get(currentPage)).getInteractive());
                AdPageView pageView = null;

                // A recycled view is reused only if it has the same class; anything else is
                // replaced by a new view.
                if((convertView != null) && (convertView instanceof AdPDFPageView)){
                    pageView = (AdPDFPageView) convertView;
                } else {
                    pageView = new AdPDFPageView(context, pdfiumCore, new Point(parent.getWidth(), parent.getHeight()), pdfId, campaignId, videoInter);
                }

                pageView.resetPage();

                // Only the current position and its immediate neighbours get a temp image.
                if (currentPosition == activity.getCurrentPageIndex2() || currentPosition == activity.getCurrentPageIndex2() + 1 || currentPosition == activity.getCurrentPageIndex2() - 1) {
                    pageView.setPageTempImage(adPath, campaignId);
                }

                return pageView;
            }

            WebPageView pageView = null;
            if((convertView != null) && (convertView instanceof WebPageView)){
                pageView = (WebPageView) convertView;
            } else {
                pageView = new WebPageView(context, parent, baseUrl);
            }

            // Cleared before the type-specific load so a reused view shows nothing stale when no
            // branch below sets a page, such as an unknown adType or a missing index.html.
            pageView.clearLoading();
            pageView.setPage("0", null);

            File root = null;

            // Without an Interactive the folder is pdfDir/ads/<adPageNo>. With one it is
            // storagePath/ads/<campid>/<title>, and adPageNo becomes the title.
            if (adType.equals("zip")) {
                interactive = ((PdfItem) pages.get(currentPage)).getInteractive();

                if (interactive == null) {
                    url = pdfDir+"/ads/" + adPageNo;
                    root = new File(url);
                } else {
                    url = EvrorexApp.storagePath + "/ads/" + interactive.getCampid() + "/" + interactive.getTitle();
                    root = new File(url);
                    adPageNo = interactive.getTitle();
                }

                if (root.exists()) {
                    File file = new File(url + "/index.html");

                    if (file.exists()) {
                        // reloadPending is one-shot: the next bind of a zip ad clears the view
                        // instead of loading and resets the flag, so the following bind loads
                        // normally.
                        if(reloadPending) {
                            reloadPending = false;
                            pageView.hideCustomView();
                            pageView.setPage("0", null);
                        } else {
                            pageView.setPage("file://" + url + "/index.html", interactive);
                        }
                    } else {
                        // Falls back to subfolders that hold an index.html. Every match calls
                        // setPage, so when several match the last one listed wins; File.list gives
                        // no order guarantee.
                        for (int i = 0; i < root.list().length; i++) {
                            file = new File(url + "/" + root.list()[i] + "/index.html");

                            if (file.exists()) {
                                if(reloadPending) {
                                    reloadPending = false;
                                    pageView.hideCustomView();
                                    pageView.setPage("0", null);
                                } else {
                                    pageView.setPage("file://" + url + "/" + root.list()[i] + "/index.html", interactive);
                                }
                            }
                        }
                    }
                }
            } else if (adType.equals("url") || adType.equals("html")) {
                // The substitution is written back to the field, so later binds also see "0".
                if (userId == null || userId.isEmpty()) userId = "0";

                if (url.contains("MGZ_USR_ID")) {
                    // String.replace substitutes every occurrence of the token.
                    url = url.replace("MGZ_USR_ID", userId);
                }

                pageView.setPage(url,null);
            } else if (adType.equals("script")) {
                pageView.loadScript(url);
            }

            return pageView;
        } else {
            // Trailing preview slot in single-page layout, the extra position added by getCount.
            if (position == pages.size() && ((PDFActivity) context).isPreviewMode() && (activity.getViewMode() == 1 || (activity.getViewMode() == 2 && activity.isDownloading2Active()))) {
                // Measured once and cached: width comes from the real display size, height from
                // the usable area returned by getSize.
                if (realWidth == 0) {
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    Point tempPoint = new Point();
                    display.getRealSize(size);
                    display.getSize(tempPoint);
                    realWidth = size.x;
                    visibleHeight = tempPoint.y;
                }

                SubscribeViewLayout subscribeView = null;
                if ((convertView != null) && (convertView instanceof SubscribeViewLayout)) {
                    subscribeView = (SubscribeViewLayout) convertView;
                } else {
                    // These arguments are read only when a new view is built; a recycled
                    // SubscribeViewLayout keeps the ones it was created with. The last two
                    // characters of the thumbnail URL are dropped, and a URL shorter than two
                    // characters throws.
                    String thumbNailURL = ((PdfItem) pages.get(0)).getThumbNailURL();
                    thumbNailURL = thumbNailURL.substring(0, thumbNailURL.length() - 2);

                    subscribeView = new SubscribeViewLayout(context, magazineId, magazineName, sourceTag, false, subscribeFlag, realWidth, visibleHeight, thumbNailURL, tokenA);
                }

                return subscribeView;
            } else if (position == (pages.size() / 2) + startPage && ((PDFActivity) context).isPreviewMode() && activity.getViewMode() == 2 && !activity.isDownloading2Active()) {
                PointF pageSize = pdfiumCore.getPageSize(pageNoOne);
                Point viewSize = null;

                if(pageSize == null){
                    // Without a page size the spread uses the real width and the usable height.
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    Point tempPoint = new Point();
                    display.getRealSize(size);
                    display.getSize(tempPoint);
                    PointF tempSize = new PointF(size.x, tempPoint.y);
                    viewSize = new Point(size.x, tempPoint.y);
                }else {
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    Point tempPoint = new Point();
                    display.getRealSize(size);
                    display.getSize(tempPoint);
                    deviceWidth = size.x;
                    deviceHeight = tempPoint.y;

                    // Width is doubled so a whole spread fits the screen; e.g. a 600×800 page on a
                    // 1080×1920 area becomes 1200×800, ratio min(0.9, 2.4) = 0.9, view 1080×720.
                    pageSize = new PointF(pageSize.x*2, pageSize.y);
                    float ratio = Math.min(deviceWidth / pageSize.x, deviceHeight / pageSize.y);

                    viewSize = new Point((int) (pageSize.x * ratio), (int) (pageSize.y * ratio));
                }
                String thumbNailURL = "";
                thumbNailURL = ((PdfItem) pages.get(0)).getThumbNailURL();
                thumbNailURL = thumbNailURL.substring(0, thumbNailURL.length() - 2);
                SubscribeViewHolder viewHolder = new SubscribeViewHolder(magazineId, magazineName, sourceTag,true, subscribeFlag, viewSize.x, viewSize.y, thumbNailURL, tokenA);
                // Each page view gets half the spread width.
                PDFPageView pageView = new PDFPageView(context, pdfiumCore, new Point(viewSize.x / 2, viewSize.y), pdfId, this.pdfDir, pdfName, baseUrl, startPage);
                pageView.setPageDetails(pageNoOne, position, pageIndex, startPage, true);
                if (currentPosition == activity.getCurrentPageIndex2() || currentPosition == activity.getCurrentPageIndex2() + 1 || currentPosition == activity.getCurrentPageIndex2() - 1) {
                    pageView.setPageTempImage(pageNoOne, position, pageIndex, viewHolder, true);
                }
                return pageView;
            } else {
                PDFPageView pageView = null;
                if ((convertView != null) && (convertView instanceof PDFPageView)) {
                    pageView = (PDFPageView) convertView;
                } else {
                    pageView = new PDFPageView(context, pdfiumCore, new Point(parent.getWidth(), parent.getHeight()), pdfId, this.pdfDir, pdfName, baseUrl, startPage);
                }

                pageView.setTag(pageNoOne);
                pageView.setPage(pageNoOne);
                pageView.setPageDetails(pageNoOne, position, pageIndex, startPage, false);

                if (currentPosition == activity.getCurrentPageIndex2() || currentPosition == activity.getCurrentPageIndex2() + 1 || currentPosition == activity.getCurrentPageIndex2() - 1) {
                    // Runs 20 ms later on the main looper, with this view's own page index: a getView
                    // call in between changes the pageIndex field.
                    Handler handler = new Handler(context.getMainLooper());
                    final PDFPageView finalPageView = pageView;
                    final int finalCurrentPage = pageNoOne;
                    final int finalPosition = position;
                    final int finalPageIndex = pageIndex;

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finalPageView.setPageTempImage(finalCurrentPage, finalPosition, finalPageIndex, true);
                        }
                    }, 20);
                }

                return pageView;
            }
        }
    }
}
