/*
 * Scales, fades, raises and shifts each card of a horizontal card slider according to its
 * position, using geometry read once from CardSliderLayoutManager in initialize, which must run
 * before transformItem. Cards left of the active slot (negative position) grow and brighten with
 * their left edge. The card in [0.5, 1) shrinks from 0.95 to 0.8 while sliding toward the right
 * edge. Cards at 1 and beyond stay at 0.8 and are shifted left to sit beside the card transformed
 * just before them, held in activeView, so the layout manager's call order matters.
 */
package com.talvarex.evrorex.fragment;

import android.view.View;

import androidx.core.view.ViewCompat;

public class CardSliderItemTransformer implements CardSliderLayoutManager.OnCardSliderListener {

    private CardSliderLayoutManager layoutManager;

    private int itemWidth, rightEdge, leftEdge;

    private int containerWidth, startLeft, distance;

    private float offset, scaleStep;

    private View activeView;

    @Override
    public void initialize(CardSliderLayoutManager lm) {
        this.layoutManager = lm;
        this.containerWidth = lm.getContainerWidth();
        this.itemWidth = lm.getItemWidth();
        this.rightEdge = lm.getRightEdge();
        this.leftEdge = lm.getLeftEdge();
        this.offset = layoutManager.getOffset();
        // Midpoint of the two edges, with integer division; with leftEdge 100 and rightEdge 600
        // this is 350, giving a distance of 250.
        this.startLeft = leftEdge + (rightEdge - leftEdge) / 2;
        // distance is rightEdge - startLeft. scaleStep below works out to 0.125 * containerWidth -
        // offset; with a width of 1000 and an offset of 20 it is 105.
        this.distance = rightEdge - startLeft;

        // 0.95 is the scale of the active card, 0.8 the scale of the other cards
        this.scaleStep = rightEdge + (containerWidth - containerWidth * 0.95f) / 2 - (rightEdge - (containerWidth - containerWidth * 0.8f) / 2) - offset;
    }

    @Override
    public void transformItem(View view, float position) {
        float scale, alpha, elevation, translation;
        translation = 0f;
        if (position < 0) {
            // Fraction of an item width by which the card's left edge sits right of zero; a left
            // edge at half the item width gives part 0.5, so scale 0.8, alpha 0.6 and elevation 6.
            final float part = ((float) layoutManager.getDecoratedLeft(view)) / itemWidth;
            scale = 0.3f * part + 0.65f;
            alpha = 0.1f + part;
            elevation = 12 * part;
        } else {
            float scaleActive = 0.95f;
            if (position < 0.5f) {
                scale = 0.95f;
                elevation = 12;
            } else {
                if (position < 1f) { // [0.5, 1)
                    final int currentPosition = layoutManager.getDecoratedLeft(view);
                    final float part = (float) (currentPosition - startLeft) / distance;
                    // 0.14999998 is 0.95 - 0.8. The scale shrinks from 0.95 at startLeft to 0.8 at
                    // rightEdge.
                    scale = 0.95f - part * 0.14999998f;
                    // Caps the shift at scaleStep once the card has moved more than one distance
                    // from startLeft; with scaleStep 105 and a fraction of 0.4 the shift is -42.
                    if (Math.abs(scaleStep) < Math.abs(scaleStep * (currentPosition - startLeft) / distance)) {
                        translation = -scaleStep;
                    } else {
                        translation = -scaleStep * (currentPosition - startLeft) / distance;
                    }
                    elevation = 16;
                } else { // >= 1
                    scale = 0.8f;
                    elevation = 8;


                    /*
                     * set translationX for a next item to make it as OTHER_VIEWS
                     */
                    if (activeView != null) {
                        // Unless the previous card reaches past rightEdge, it is taken as sitting
                        // at rightEdge with scale 0.95 and no shift.
                        int rightView = rightEdge;
                        if (layoutManager.getDecoratedRight(activeView) > rightEdge) {
                            scaleActive = ViewCompat.getScaleX(activeView);
                            rightView = layoutManager.getDecoratedRight(activeView);
                            translation = ViewCompat.getTranslationX(activeView);
                        }

                        // With width 1000, rightEdge 600, offset 20 and this card's left at 600,
                        // this gives -(600 + 100 - 575 - 20) = -105, the same as -scaleStep.
                        translation = -(layoutManager.getDecoratedLeft(view) + (containerWidth - containerWidth * 0.8f) / 2 - (rightView - (containerWidth - containerWidth * scaleActive) / 2 + translation) - offset);
                    }
                }
            }
            alpha = 1f;
        }

        ViewCompat.setScaleX(view, scale);
        ViewCompat.setScaleY(view, scale);
        ViewCompat.setElevation(view, elevation);
        ViewCompat.setTranslationX(view, translation);
        ViewCompat.setAlpha(view, alpha);

        // Remembered so the next card at position 1 or beyond can align against this one.
        this.activeView = view;
    }

}
