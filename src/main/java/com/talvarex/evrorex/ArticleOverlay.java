/*
 * Paints a translucent coloured overlay on top of its child views, with heading and body text and
 * either a transparent circular cutout at a chosen point (modes 1 to 3) or an instruction image
 * (mode 4). The overlay is rendered once into a full-size cached bitmap, and dispatchDraw draws
 * that bitmap after the children. onLayout and setCenter clear the cache, so the next draw
 * rebuilds it with current sizes, mode and centre. All sizes are derived from the view's height
 * and width by updateSizes, which runs before any rebuild. The static drawEllipsizedText fits each
 * text block into its box.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public class ArticleOverlay extends LinearLayout {
    public static void drawEllipsizedText(@NonNull Canvas canvas, @NonNull TextPaint textPaint, float x1, float y1, float x2, float y2, @NonNull String text, @NonNull Layout.Alignment alignment) {
        final float targetHeight = y2 - y1;
        final int targetWidth = (int) Math.abs(x2 - x1);
        final StaticLayout staticLayout = new StaticLayout(text, textPaint, targetWidth, alignment, 1.0F, 0.0F, false);
        final int lineCount = staticLayout.getLineCount();
        int lastFullyVisibleLine = 0;

        // The loop stops at the first line whose bottom exceeds the box height; if every line
        // fits, the counter ends at lineCount.
        for (; lastFullyVisibleLine < lineCount; lastFullyVisibleLine++) {
            if (staticLayout.getLineBottom(lastFullyVisibleLine) > targetHeight) {
                break;
            }
        }

        // Steps back to the last line that fit; if even the first line is too tall the index
        // becomes -1 and nothing is drawn.
        lastFullyVisibleLine--;
        if (lastFullyVisibleLine < 0) return;

        int end;
        try {
            end = staticLayout.getLineEnd(lastFullyVisibleLine);
        } catch (Throwable t) {
            end = text.length();
        }
        String truncatedText = text.substring(0, Math.max(0, end));

        // Text shorter than three characters after cutting is never drawn, even if it is the whole
        // string.
        if (truncatedText.length() < 3) return;

        // Only shortened text gets an ellipsis, which replaces its last three characters so the
        // length is unchanged; for example, "Hello " becomes "Hel...".
        if (truncatedText.length() < text.length()) {
            int cut = Math.max(0, truncatedText.length() - 3);
            truncatedText = truncatedText.substring(0, cut);
            truncatedText += "...";
        }

        // A new layout is needed because the drawn string differs from the one measured.
        final StaticLayout finalLayout = new StaticLayout(truncatedText, textPaint, targetWidth, alignment, 1.0F, 0.0F, false);
        canvas.save();
        canvas.translate(x1, y1);
        finalLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Null means the overlay must be redrawn on the next dispatchDraw.
     */
    private Bitmap cachedBitmap;
    int smallTextSize;
    int subtitleTextSize;
    int titleTextSize;
    int unit;
    int textLeft;
    int centerX;
    int centerY;
    int sideMargin;
    int thirdWidth;
    int thirdHeight;
    int halfHeight;
    int topOffset;

    public ArticleOverlay(Context context) {
        super(context);
    }

    /**
     * Selects what drawOverlay paints; values other than 1 to 4 leave only the tinted background.
     */
    int mode = 1;

    /**
     * Example: height 880 and width 600 give unit 20, title 20, subtitle 29, small 19, topOffset
     * 125, thirdHeight 293, halfHeight 440 and thirdWidth 200.
     */
    private void updateSizes() {
        unit = getHeight() /44;
        titleTextSize = getHeight() /44;
        subtitleTextSize = getHeight() /30;
        smallTextSize = getHeight() /45;

        sideMargin = unit;
        topOffset = getHeight() /7;
        thirdWidth = getWidth() /3;
        thirdHeight = getHeight() /3;
        textLeft=unit;
        halfHeight = getHeight() /2;
    }

    protected void drawOverlay() {
        // Bitmap.createBitmap throws for a zero width or height, so this needs a view that has
        // been laid out.
        cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cachedBitmap);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // Alpha 210 out of 255 leaves the children faintly visible through the tint.
        overlayPaint.setAlpha(210);
        canvas.drawRect(rectF, overlayPaint);

        Paint followingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        followingPaint.setAntiAlias(false);
        followingPaint.setColor(getResources().getColor(R.color.followingColor));

        // The circle drawn with this paint cuts a transparent hole into the overlay
        overlayPaint.setColor(Color.TRANSPARENT);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        int width = getWidth();
        int height = getHeight();

        TextPaint titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setFakeBoldText(true);
        titlePaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        titlePaint.setDither(true);

        TextPaint subtitlePaint = new TextPaint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setTextSize(subtitleTextSize);
        subtitlePaint.setFakeBoldText(true);
        subtitlePaint.setDither(true);


        TextPaint smallPaint = new TextPaint();
        smallPaint.setAntiAlias(true);
        smallPaint.setColor(Color.WHITE);
        smallPaint.setTextSize(smallTextSize);
        smallPaint.setDither(true);
        TextPaint numberPaint = new TextPaint();
        numberPaint.setAntiAlias(true);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextSize(titleTextSize);
        numberPaint.setFakeBoldText(true);
        numberPaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        numberPaint.setDither(true);
        // Modes 1 to 3 differ only in the body sentence: a heading between unit*6 and unit*8, a
        // 10-pixel accent bar below it, body text starting at topOffset plus the view width plus
        // unit, then the cutout circle at (centerX, centerY).
        if (mode == 1) {
            float radius = getResources().getDimensionPixelSize(R.dimen.radius1);
            drawEllipsizedText(canvas, subtitlePaint, unit, unit*6, getWidth(), unit*8, "EVROREX COMMUNITY", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawRect(unit, unit*8+20, thirdWidth+sideMargin, unit*8+30, followingPaint);
            drawEllipsizedText(canvas, titlePaint, textLeft, topOffset+getWidth()+unit, getWidth()-unit, getHeight(), "CLIP ANY PAGE AND SHARE WITH YOUR FRIENDS ON EVROREX COMMUNITY", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawCircle(centerX, centerY, radius, overlayPaint);
        }else if(mode == 2) {
            float radius = getResources().getDimensionPixelSize(R.dimen.radius1);
            drawEllipsizedText(canvas, subtitlePaint, unit, unit*6, getWidth(), unit*8, "EVROREX COMMUNITY", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawRect(unit, unit*8+20, thirdWidth+sideMargin, unit*8+30, followingPaint);
            drawEllipsizedText(canvas, titlePaint, textLeft, topOffset+getWidth()+unit, getWidth()-unit, getHeight(), "Share this article with your friends on Evrorex Community", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawCircle(centerX, centerY, radius, overlayPaint);
        }else if(mode == 3) {
            float radius = getResources().getDimensionPixelSize(R.dimen.radius1);
            drawEllipsizedText(canvas, subtitlePaint, unit, unit*6, getWidth(), unit*8, "EVROREX COMMUNITY", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawRect(unit, unit*8+20, thirdWidth+sideMargin, unit*8+30, followingPaint);
            drawEllipsizedText(canvas, titlePaint, textLeft, topOffset+getWidth()+unit, getWidth()-unit, getHeight(), "Clip any page and share it with your friends on Evrorex Community\n", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawCircle(centerX, centerY, radius, overlayPaint);
        }else if(mode == 4) {
            // The image height is scaled from (width - sideMargin) by the image's aspect ratio,
            // and the tip text starts unit below it; for example, width 600, margin 20 and a
            // 400x300 image give 580*300/400 = 435.
            drawEllipsizedText(canvas, titlePaint, unit, unit, getWidth(), unit *3, "HOW TO POST", Layout.Alignment.ALIGN_NORMAL);
            drawEllipsizedText(canvas, subtitlePaint, unit, unit*3, getWidth(), unit *5, "IN COMMUNITY?", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawRect(unit, unit*5+30, thirdWidth+sideMargin, unit*7-sideMargin-10, followingPaint);

            Bitmap postImage = BitmapFactory.decodeResource(getResources(), R.drawable.post_tips);
            canvas.drawBitmap(postImage, null, new Rect(sideMargin, topOffset, getWidth()-sideMargin, topOffset+((getWidth()-sideMargin)*postImage.getHeight())/ postImage.getWidth()), null);
            drawEllipsizedText(canvas, numberPaint, textLeft, topOffset+((getWidth()-sideMargin)*postImage.getHeight())/ postImage.getWidth()+unit, getWidth(), getHeight(), "Tap on 'Community' icon from any magazine page or article to post the content to relevant groups.", Layout.Alignment.ALIGN_NORMAL);
        }
    }


    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // Children are drawn first so the overlay bitmap covers them; sizes are refreshed on every
        // draw.
        super.dispatchDraw(canvas);
        updateSizes();
        if (cachedBitmap == null) {
            drawOverlay();
        }
        canvas.drawBitmap(cachedBitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Any layout pass may change the size, so the cached bitmap is dropped.
        cachedBitmap = null;
    }

    /**
     * Coordinates are truncated to ints; postInvalidate can be called from any thread, and the
     * cleared cache makes the next draw use the new mode and centre.
     */
    public void setCenter(int mode, float x, float y) {
        this.mode = mode;
        centerX = (int) x;
        this.centerY = (int) y;
        cachedBitmap = null;
        this.postInvalidate();
    }

    public ArticleOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }
}
