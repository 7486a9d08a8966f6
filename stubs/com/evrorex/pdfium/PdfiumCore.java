// Stand-in for the pdfium library's core (com.evrorex.pdfium, not served): documents are opened,
// measured, searched for text and links, and drawn into Android Bitmaps by Apache PDFBox (pages
// are rendered headless into a java.awt image whose pixels are copied into the Bitmap). It also
// keeps what the reader registers with it per page: page sizes, link and highlight lists in the
// single-page and the two-page layout, and the article and clip areas of easy reading.
package com.evrorex.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.evrorex.pdfium.model.Link;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.PdfClips;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PdfiumCore {

    /** Layout of the link lists: one page at a time. */
    public static final int MODE_SINGLE_PAGE = 1;
    /** Layout of the link lists: two pages side by side. */
    public static final int MODE_TWO_PAGES = 2;

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private final Map<Integer, PointF> pageSizes = new HashMap<>();
    private final Map<String, PointF> adPageSizes = new HashMap<>();
    private final Map<String, PointF> adLandscapePageSizes = new HashMap<>();
    private final Map<Integer, LinkList> singleModePageLinks = new HashMap<>();
    private final Map<Integer, LinkList> pageLinks = new HashMap<>();
    private final Map<String, List<Link>> adPageLinks = new HashMap<>();
    private final Map<Integer, List<Link>> singleModeMediaLinks = new HashMap<>();
    private final Map<Integer, List<Link>> pageMediaLinks = new HashMap<>();
    private final Map<Integer, List<Link>> singleModeProductLinks = new HashMap<>();
    private final Map<Integer, List<Link>> pageProductLinks = new HashMap<>();
    private final Set<Articles> articles = new LinkedHashSet<>();
    private final Set<PdfClips> pdfClips = new LinkedHashSet<>();

    public PdfiumCore(Context context) {
    }

    // ----- Documents -----

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /** Reads the whole file; the descriptor is closed once it is read. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        return newDocument(readAll(new ParcelFileDescriptor.AutoCloseInputStream(fd)), password);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(Loader.loadPDF(data, password == null ? "" : password));
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
            // Nothing is left to release.
        }
    }

    /** Checks that the page exists; pages need no other opening here. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        return Math.round(isSideways(page) ? box.getHeight() : box.getWidth());
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        return Math.round(isSideways(page) ? box.getWidth() : box.getHeight());
    }

    public boolean hasAnnotations(PdfDocument doc, int pageIndex) throws IOException {
        return !doc.document.getPage(pageIndex).getAnnotations().isEmpty();
    }

    /**
     * Draws the page scaled to sizeX x sizeY with its top-left corner at (startX, startY) of the
     * bitmap, on white; whatever falls outside the bitmap is cut off.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
            int sizeX, int sizeY, final boolean renderAnnot) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            graphics.translate(startX, startY);
            PDFRenderer renderer = new PDFRenderer(doc.document);
            renderer.setAnnotationsFilter(annotation -> renderAnnot);
            float scaleX = sizeX / (float) getPageWidthPoint(doc, pageIndex);
            float scaleY = sizeY / (float) getPageHeightPoint(doc, pageIndex);
            renderer.renderPageToGraphics(pageIndex, graphics, scaleX, scaleY);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Maps a rectangle in page space (points, y upwards) onto the page drawn at sizeX x sizeY from
     * (startX, startY), y downwards. Only rotate 0 is drawn, the one the reader asks for.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
            int rotate, RectF coords) {
        PDRectangle box = doc.document.getPage(pageIndex).getCropBox();
        float scaleX = sizeX / box.getWidth();
        float scaleY = sizeY / box.getHeight();
        float left = startX + (coords.left - box.getLowerLeftX()) * scaleX;
        float right = startX + (coords.right - box.getLowerLeftX()) * scaleX;
        float top = startY + (box.getUpperRightY() - coords.top) * scaleY;
        float bottom = startY + (box.getUpperRightY() - coords.bottom) * scaleY;
        return new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
    }

    // ----- Text -----

    public int textPageCountChars(PdfDocument doc, int pageIndex) throws IOException {
        return doc.textPage(pageIndex).text.length();
    }

    public String textPageGetText(PdfDocument doc, int pageIndex, int startIndex, int count) throws IOException {
        StringBuilder text = doc.textPage(pageIndex).text;
        int end = Math.min(text.length(), startIndex + count);
        return text.substring(Math.min(startIndex, end), end);
    }

    /** The box of one character in page space (points, y upwards). */
    public RectF textPageGetCharBox(PdfDocument doc, int pageIndex, int index) throws IOException {
        return new RectF(doc.textPage(pageIndex).boxes.get(index));
    }

    // ----- Links -----

    /** The link annotations of the document's first page, mapped onto a drawing of sizeX x sizeY. */
    public List<Link> mapPageLinks(PdfDocument doc, int sizeX, int sizeY) throws IOException {
        LinkList links = new LinkList(sizeX, sizeY);
        for (PDAnnotation annotation : doc.document.getPage(0).getAnnotations()) {
            if (!(annotation instanceof PDAnnotationLink)) {
                continue;
            }
            PDAnnotationLink link = (PDAnnotationLink) annotation;
            String uri = null;
            PDDestination destination = link.getDestination();
            PDAction action = link.getAction();
            if (action instanceof PDActionURI) {
                uri = ((PDActionURI) action).getURI();
            } else if (action instanceof PDActionGoTo) {
                destination = ((PDActionGoTo) action).getDestination();
            }
            Integer destPageIdx = uri == null ? pageIndexOf(doc, destination) : null;
            if (uri == null && destPageIdx == null) {
                continue;
            }
            PDRectangle rect = link.getRectangle();
            RectF coords = new RectF(rect.getLowerLeftX(), rect.getUpperRightY(), rect.getUpperRightX(), rect.getLowerLeftY());
            links.add(new PdfDocument.Link(mapRectToDevice(doc, 0, 0, 0, sizeX, sizeY, 0, coords), destPageIdx, uri));
        }
        return links;
    }

    private static Integer pageIndexOf(PdfDocument doc, PDDestination destination) throws IOException {
        if (destination instanceof PDNamedDestination) {
            destination = doc.document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (destination instanceof PDPageDestination) {
            int index = ((PDPageDestination) destination).retrievePageNumber();
            return index >= 0 ? index : null;
        }
        return null;
    }

    /** Keeps a page's links for one layout; mode is MODE_SINGLE_PAGE or MODE_TWO_PAGES. */
    public synchronized void setPageLinks(int pageNo, List<? extends Link> links, int mode) {
        (mode == MODE_SINGLE_PAGE ? singleModePageLinks : pageLinks).put(pageNo, new LinkList(links));
    }

    public synchronized List<Link> getSingleModePageLinks(int pageNo) {
        return copy(singleModePageLinks.get(pageNo));
    }

    public synchronized List<Link> getPageLinks(int pageNo) {
        return copy(pageLinks.get(pageNo));
    }

    /** Keeps the media links of a page in the single-page layout. */
    public synchronized void setSingleModeHighlightLinks(int pageNo, List<? extends Link> links) {
        singleModeMediaLinks.put(pageNo, new ArrayList<Link>(links));
    }

    /** Keeps the media links of a page in the two-page layout. */
    public synchronized void setPageHighlightLinks(int pageNo, List<? extends Link> links) {
        pageMediaLinks.put(pageNo, new ArrayList<Link>(links));
    }

    /** Keeps the shop-product links of a page for one layout. */
    public synchronized void setProductLinks(int pageNo, List<? extends Link> links, int mode) {
        (mode == MODE_SINGLE_PAGE ? singleModeProductLinks : pageProductLinks).put(pageNo, new ArrayList<Link>(links));
    }

    /** The links marked on a page in the single-page layout: media links, then product links. */
    public synchronized List<Link> getSingleModeHighlightLinks(int pageNo) {
        return join(singleModeMediaLinks.get(pageNo), singleModeProductLinks.get(pageNo));
    }

    /** The links marked on a page in the two-page layout: media links, then product links. */
    public synchronized List<Link> getPageHighlightLinks(int pageNo) {
        return join(pageMediaLinks.get(pageNo), pageProductLinks.get(pageNo));
    }

    /** Keeps the links of an ad page for one layout. */
    public synchronized void setAdPageLinks(String campaignId, List<? extends Link> links, int mode) {
        adPageLinks.put(campaignId + "/" + mode, new ArrayList<Link>(links));
    }

    public synchronized List<Link> getAdPageLinks(String campaignId, int mode) {
        return copy(adPageLinks.get(campaignId + "/" + mode));
    }

    // ----- Page sizes (points) -----

    public synchronized void setPageSize(int pageNo, PointF size) {
        pageSizes.put(pageNo, size);
    }

    public synchronized PointF getPageSize(int pageNo) {
        return pageSizes.get(pageNo);
    }

    public synchronized void setAdPageSize(String campaignId, PointF size) {
        adPageSizes.put(campaignId, size);
    }

    public synchronized PointF getAdPageSize(String campaignId) {
        return adPageSizes.get(campaignId);
    }

    public synchronized void setAdLandscapePageSize(String campaignId, PointF size) {
        adLandscapePageSizes.put(campaignId, size);
    }

    public synchronized PointF getAdLandscapePageSize(String campaignId) {
        return adLandscapePageSizes.get(campaignId);
    }

    // ----- Easy-reading areas -----

    public synchronized void addArticle(Articles article) {
        articles.add(article);
    }

    public synchronized void addPdfClip(PdfClips clip) {
        pdfClips.add(clip);
    }

    /** Forgets the registered articles and clips. */
    public synchronized void reset() {
        articles.clear();
        pdfClips.clear();
    }

    /**
     * The registered articles whose title lies on the page(s) shown at pageIndex, each with its
     * title area set in the coordinates of the drawn page view. See {@link #placeArea}.
     */
    public synchronized List<Articles> getArticles(int pageIndex, boolean twoPages, boolean networkLoaded) {
        List<Articles> found = new ArrayList<>();
        for (Articles article : articles) {
            if (placeArea(article.getTitleCoords(), pageIndex, twoPages, article.getCoOrdinatesRect())) {
                found.add(article);
            }
        }
        return found;
    }

    /** The registered clips on the page(s) shown at pageIndex, placed as in getArticles. */
    public synchronized List<PdfClips> getPdfClips(int pageIndex, boolean twoPages) {
        List<PdfClips> found = new ArrayList<>();
        for (PdfClips clip : pdfClips) {
            if (placeArea(clip.getCoords(), pageIndex, twoPages, clip.getCoOrdinatesRect())) {
                found.add(clip);
            }
        }
        return found;
    }

    /**
     * Coordinates are "left,top,right,bottom,pageIndex,bookPageNo": a rectangle in points of page
     * pageIndex, from its top-left corner. It is scaled from the page's size onto the size the
     * page's links were mapped to for the layout. In the two-page layout the view shows page 0 alone
     * on its right half, and pages n and n + 1 side by side after that. Returns false, leaving
     * area alone, when the area is not on a page shown or the page has not been measured.
     */
    private boolean placeArea(String coordinates, int pageIndex, boolean twoPages, RectF area) {
        String[] parts = coordinates == null ? new String[0] : coordinates.split(",");
        if (parts.length < 6) {
            return false;
        }
        int areaPage;
        float left;
        float top;
        float right;
        float bottom;
        try {
            left = Float.parseFloat(parts[0].trim());
            top = Float.parseFloat(parts[1].trim());
            right = Float.parseFloat(parts[2].trim());
            bottom = Float.parseFloat(parts[3].trim());
            areaPage = Math.round(Float.parseFloat(parts[4].trim()));
        } catch (NumberFormatException e) {
            return false;
        }
        float offsetX = 0;
        if (!twoPages) {
            if (areaPage != pageIndex) {
                return false;
            }
        } else if (pageIndex == 0) {
            if (areaPage != 0) {
                return false;
            }
            LinkList drawn = pageLinks.get(0);
            if (drawn == null) {
                return false;
            }
            offsetX = drawn.sizeX;
        } else if (areaPage == pageIndex + 1) {
            LinkList leftPage = pageLinks.get(pageIndex);
            if (leftPage == null) {
                return false;
            }
            offsetX = leftPage.sizeX;
        } else if (areaPage != pageIndex) {
            return false;
        }
        PointF pageSize = pageSizes.get(areaPage);
        LinkList drawn = (twoPages ? pageLinks : singleModePageLinks).get(areaPage);
        if (pageSize == null || drawn == null || pageSize.x <= 0 || pageSize.y <= 0 || drawn.sizeX <= 0) {
            return false;
        }
        float scaleX = drawn.sizeX / pageSize.x;
        float scaleY = drawn.sizeY / pageSize.y;
        area.set(offsetX + left * scaleX, top * scaleY, offsetX + right * scaleX, bottom * scaleY);
        return true;
    }

    // ----- Helpers -----

    private static boolean isSideways(PDPage page) {
        int rotation = ((page.getRotation() % 360) + 360) % 360;
        return rotation == 90 || rotation == 270;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static List<Link> copy(List<Link> links) {
        return links == null ? null : new ArrayList<>(links);
    }

    private static List<Link> join(List<Link> first, List<Link> second) {
        if (first == null && second == null) {
            return null;
        }
        List<Link> joined = new ArrayList<>();
        if (first != null) {
            joined.addAll(first);
        }
        if (second != null) {
            joined.addAll(second);
        }
        return joined;
    }

    /** Links together with the size of the drawing they were mapped onto. */
    static final class LinkList extends ArrayList<Link> {
        final int sizeX;
        final int sizeY;

        LinkList(int sizeX, int sizeY) {
            this.sizeX = sizeX;
            this.sizeY = sizeY;
        }

        LinkList(List<? extends Link> links) {
            super(links);
            LinkList source = links instanceof LinkList ? (LinkList) links : null;
            sizeX = source != null ? source.sizeX : 0;
            sizeY = source != null ? source.sizeY : 0;
        }
    }
}
