package com.talvarex.evrorex.pdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;

import com.evrorex.pdfium.PdfiumCore;
import com.evrorex.pdfium.model.Link;
import com.talvarex.evrorex.models.AdvertisementCampignTrack;
import com.talvarex.evrorex.models.Interactive;
import com.talvarex.evrorex.models.PageLink;

import java.util.List;

/**
 * An ad page made from a campaign's PDF. Its links are the ones the reader registered with
 * pdfium for the campaign (mode 1 portrait, 2 landscape); the time the ad is on screen and the
 * links opened on it are reported as the campaign's track.
 */
public class AdPDFPageView extends AdPageView {

    private final PdfiumCore pdfiumCore;
    private final Interactive interactive;
    private long sessionStart = -1;
    private int adClicks;

    public AdPDFPageView(Context context, PdfiumCore pdfiumCore, Point parentSize, String pdfId,
                         String campaignId, Interactive interactive) {
        super(context);
        this.pdfiumCore = pdfiumCore;
        this.campaignId = campaignId;
        this.interactive = interactive;
    }

    @Override
    public void setPageTempImage(String adPath, String campaignId) {
        super.setPageTempImage(adPath, campaignId);
        if (sessionStart == -1) {
            sessionStart = System.currentTimeMillis() / 1000;
            adClicks = 0;
        }
    }

    /** The campaign link under the touch, in view coordinates, or null. */
    public PageLink getLinkAt(float x, float y) {
        List<Link> links = pdfiumCore.getAdPageLinks(campaignId, isPortrait() ? 1 : 2);
        if (links == null) {
            return null;
        }
        for (Link link : links) {
            RectF bounds = link.getBounds();
            if (bounds != null && bounds.contains(x, y) && link.getTarget() instanceof String) {
                adClicks++;
                return new PageLink((String) link.getTarget(), interactive);
            }
        }
        return null;
    }

    /** The track of the ad's time on screen, or null before it was shown or without a campaign. */
    public AdvertisementCampignTrack getCampaignTrack() {
        if (sessionStart == -1 || interactive == null) {
            return null;
        }
        AdvertisementCampignTrack adtrack = new AdvertisementCampignTrack();
        adtrack.setInteractive(interactive);
        adtrack.setCount("" + adClicks);
        adtrack.setSession("" + (System.currentTimeMillis() / 1000 - sessionStart));
        return adtrack;
    }

    /** Ends the ad's session once its track has been taken. */
    public void releaseAd() {
        sessionStart = -1;
        releasePage();
    }

    /** Loads the ad again for the current orientation. */
    public void refreshAdPage() {
        updatePage();
    }

    /** The ad picture is drawn once at its full size, so zooming needs no other quality. */
    public void updateQuality(boolean highQuality) {
        invalidate();
    }

    public void renderHighQuality() {
        updateQuality(true);
    }
}
