package com.talvarex.evrorex.models;

/**
 * The values a page needs to draw the subscribe prompt later: the magazine, where the reader came
 * from, the subscribe state, the page size, the thumbnail and the access token, in the order
 * SubscribeViewLayout takes them.
 */
public class SubscribeViewHolder {
    public final String magazineId;
    public final String magazineName;
    public final String sourceTag;
    public final boolean isSinglePage;
    public final boolean subscribeFlag;
    public final int width;
    public final int height;
    public final String thumbNailURL;
    public final String tokenA;

    public SubscribeViewHolder(String magazineId, String magazineName, String sourceTag, boolean isSinglePage,
                               boolean subscribeFlag, int width, int height, String thumbNailURL, String tokenA) {
        this.magazineId = magazineId;
        this.magazineName = magazineName;
        this.sourceTag = sourceTag;
        this.isSinglePage = isSinglePage;
        this.subscribeFlag = subscribeFlag;
        this.width = width;
        this.height = height;
        this.thumbNailURL = thumbNailURL;
        this.tokenA = tokenA;
    }
}
