/*
 * Draws its text range normally and then a coloured line across it. It reports the plain text
 * width as its size, so the line adds no width.
 */
package com.talvarex.evrorex.views

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

class StrikeThroughSpan(private val spanColor: Int) : ReplacementSpan() {
    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val mColor = paint.color
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
        paint.color = spanColor
        paint.strokeWidth = 5f
        // Ascent is negative, so ascent / 2.5 lifts the line above the baseline; for example, an
        // ascent of -25 puts it at y - 10.
        canvas.drawLine(x, y.toFloat() + paint.fontMetrics.ascent / 2.5f, x + paint.measureText(text, start, end), y.toFloat() + paint.fontMetrics.ascent / 2.5f, paint)
        paint.color = mColor
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return paint.measureText(text, start, end).toInt()
    }
}
