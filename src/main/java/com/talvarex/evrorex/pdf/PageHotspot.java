/*
 * Plain mutable record tying a point and a bounding rectangle to a BitmapHolder link and a
 * highlight flag, each stored as given.
 */
package com.talvarex.evrorex.pdf;

import android.graphics.Point;
import android.graphics.Rect;

class PageHotspot
{
    public Point point;
    public Rect bounds;
    public BitmapHolder link;
    public boolean highlighted;

    public PageHotspot(Point point, Rect bounds, BitmapHolder link, boolean highlighted)
    {
        this.link = link;
        this.point = point;
        this.bounds = bounds;
        this.highlighted = highlighted;
    }
}
