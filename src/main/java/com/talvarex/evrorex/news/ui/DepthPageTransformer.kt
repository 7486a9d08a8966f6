/*
 * ViewPager2 transformer that shrinks and fades pages as they move away from the center. Pages
 * outside [-1, 1] are hidden. Visible pages scale down to no less than 0.65 and fade to no less
 * than 0.5 alpha, and shift sideways to offset the shrink.
 */
package com.talvarex.evrorex.news.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

class DepthPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            position < -1f -> page.alpha = 0f
            position <= 1f -> {
                // At position 0.2 the scale is 0.8 and the alpha is 0.5 + 0.15 / 0.35 × 0.5 ≈
                // 0.71. From |position| 0.35 onward they stay at 0.65 and 0.5.
                val scale = max(MIN_SCALE, 1f - abs(position))
                val vertMargin = page.height * (1 - scale) / 2
                val horizMargin = page.width * (1 - scale) / 2

                // The sign flip moves left-side pages right and right-side pages left, by the
                // horizontal margin minus half the vertical margin.
                if (position < 0f) {
                    page.translationX = (horizMargin - vertMargin / 2)
                } else {
                    page.translationX = (-horizMargin + vertMargin / 2)
                }

                page.scaleX = scale
                page.scaleY = scale

                page.alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
            }

            else -> page.alpha = 0f
        }
    }

    companion object {
        private const val MIN_SCALE = 0.65f
        private const val MIN_ALPHA = 0.5f
    }
}
