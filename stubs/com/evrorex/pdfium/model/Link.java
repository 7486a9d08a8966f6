// Stand-in for the pdfium library's page link (com.evrorex.pdfium.model, not served): an area of a
// page, in the coordinates it was mapped to, and where it leads.
package com.evrorex.pdfium.model;

import android.graphics.RectF;

public class Link {

    private final RectF bounds;
    private final Object target;

    public Link(RectF bounds, Object target) {
        this.bounds = bounds;
        this.target = target;
    }

    /** The link's area; the RectF itself, not a copy. */
    public RectF getBounds() {
        return bounds;
    }

    /** The link's URI, or the index of the page it leads to when it has none. */
    public Object getTarget() {
        return target;
    }
}
