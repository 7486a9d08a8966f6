// Stand-in for the pdfium library's document (com.evrorex.pdfium, not served): a PDF opened with
// Apache PDFBox, with the text of its pages read on first use, and the library's Link type.
package com.evrorex.pdfium;

import android.graphics.RectF;

import com.talvarex.evrorex.models.readershopmod.ShopProduct;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfDocument {

    final PDDocument document;
    private final Map<Integer, TextPage> textPages = new HashMap<>();

    PdfDocument(PDDocument document) {
        this.document = document;
    }

    /** A page's characters in reading order, line breaks as "\r\n", each with its box. */
    synchronized TextPage textPage(int pageIndex) throws IOException {
        TextPage textPage = textPages.get(pageIndex);
        if (textPage == null) {
            textPage = new TextPage(document, pageIndex);
            textPages.put(pageIndex, textPage);
        }
        return textPage;
    }

    /**
     * Characters and their boxes in page space (points, y upwards, top above bottom), as the
     * stripper lays the text out: a space between words and "\r\n" between lines, each placed at
     * the end of the character before it.
     */
    static final class TextPage extends PDFTextStripper {
        final StringBuilder text = new StringBuilder();
        final List<RectF> boxes = new ArrayList<>();
        private final float left;
        private final float top;

        TextPage(PDDocument document, int pageIndex) throws IOException {
            PDRectangle cropBox = document.getPage(pageIndex).getCropBox();
            left = cropBox.getLowerLeftX();
            top = cropBox.getUpperRightY();
            setSortByPosition(true);
            setStartPage(pageIndex + 1);
            setEndPage(pageIndex + 1);
            writeText(document, new StringWriter());
        }

        @Override
        protected void writeString(String string, List<TextPosition> positions) {
            for (TextPosition position : positions) {
                float x = left + position.getXDirAdj();
                float baseline = top - position.getYDirAdj();
                RectF box = new RectF(x, baseline + position.getHeightDir(),
                        x + position.getWidthDirAdj(), baseline);
                String unicode = position.getUnicode();
                for (int i = 0; i < unicode.length(); i++) {
                    add(unicode.charAt(i), box);
                }
            }
        }

        @Override
        protected void writeWordSeparator() {
            add(' ', afterLast());
        }

        @Override
        protected void writeLineSeparator() {
            RectF box = afterLast();
            add('\r', box);
            add('\n', box);
        }

        private RectF afterLast() {
            if (boxes.isEmpty()) {
                return new RectF(left, top, left, top);
            }
            RectF last = boxes.get(boxes.size() - 1);
            return new RectF(last.right, last.top, last.right, last.bottom);
        }

        private void add(char c, RectF box) {
            text.append(c);
            boxes.add(box);
        }
    }

    /** A shop product shown on a page, with the page, issue and entry it came from. */
    public interface ProductLink {
        ShopProduct getProduct();

        String getPageNumber();

        String getIssueId();

        String getUniqueId();
    }

    /** The reader's name for a product link: the same link, its page and entry read as pageNo / uniqId. */
    public interface EcommerceLink extends ProductLink {
        default String getPageNo() {
            return getPageNumber();
        }

        default String getUniqId() {
            return getUniqueId();
        }
    }

    /**
     * A link on a page: to a URI, or to a page of the document; a link made for a shop product
     * also carries the product and the colour of its tag.
     */
    public static class Link extends com.evrorex.pdfium.model.Link implements EcommerceLink {

        private final Integer destPageIdx;
        private final String uri;
        private final ShopProduct product;
        private final String tagColor;
        private String pageNumber;
        private String issueId;
        private String uniqueId;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this(bounds, destPageIdx, uri, null, null);
        }

        public Link(RectF bounds, Integer destPageIdx, String uri, ShopProduct product, String tagColor) {
            super(bounds, uri != null ? uri : destPageIdx);
            this.destPageIdx = destPageIdx;
            this.uri = uri;
            this.product = product;
            this.tagColor = tagColor;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }

        public String getTagColor() {
            return tagColor;
        }

        /** Names the page, issue and entry a product link belongs to. */
        public void setProductIds(String pageNumber, String issueId, String uniqueId) {
            this.pageNumber = pageNumber;
            this.issueId = issueId;
            this.uniqueId = uniqueId;
        }

        @Override
        public ShopProduct getProduct() {
            return product;
        }

        @Override
        public String getPageNumber() {
            return pageNumber;
        }

        @Override
        public String getIssueId() {
            return issueId;
        }

        @Override
        public String getUniqueId() {
            return uniqueId;
        }
    }
}
