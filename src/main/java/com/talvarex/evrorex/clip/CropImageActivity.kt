/*
 * Builds the crop screen in code: a CropImageView above a row of Cancel and Done buttons, set up
 * from the extras that CropImage.ActivityBuilder writes. onCreate decodes the source picture,
 * shrunk by a power of two, and ends the screen as cancelled when no picture can be read. Done
 * takes the view's crop, shrinks it into the requested bounds, and compresses it to the output
 * uri. A failed write, the Cancel button and Back all end through cancel().
 */
package com.talvarex.evrorex.clip

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.CropimageDetailsModel
import java.io.File
import java.io.IOException

/**
 * The crop screen that [CropImage.ActivityBuilder.start] opens: the picture with its crop window,
 * and Cancel / Done. Done writes the cropped picture to the output uri (a cache file when none was
 * given) in the asked format and quality, scaled down to the requested size, and ends with
 * [CropImage.CROP_IMAGE_RESULT_CODE]; the data intent holds the output uri and the details handed in.
 */
class CropImageActivity : AppCompatActivity() {

    private lateinit var cropView: CropImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cropView = CropImageView(this).apply {
            setBackgroundColor(Color.BLACK)
            // Options arrive as enum names; a missing extra falls back to the same defaults the
            // builder uses.
            guidelines = CropImageView.Guidelines.valueOf(intent.getStringExtra(CropImage.EXTRA_GUIDELINES) ?: "ON_TOUCH")
            cropShape = CropImageView.CropShape.valueOf(intent.getStringExtra(CropImage.EXTRA_SHAPE) ?: "RECTANGLE")
            showCropOverlay = intent.getBooleanExtra(CropImage.EXTRA_OVERLAY, true)
            // setAspectRatio also turns on the fixed ratio and resets the window; otherwise the
            // first window has the picture's own shape.
            if (intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
                setAspectRatio(intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1))
            }
        }
        val cancelButton = Button(this).apply {
            setText(R.string.cancel)
            setOnClickListener { cancel() }
        }
        val doneButton = Button(this).apply {
            setText(R.string.done)
            setOnClickListener { cropAndFinish() }
        }
        val buttons = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.BLACK)
            addView(cancelButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(doneButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Zero height with weight 1 gives the crop view all the height the button row leaves.
            addView(cropView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })

        val source = sourceUri()
        // A missing source extra and an unreadable stream both lead to the toast and a cancelled
        // result.
        val bitmap = source?.let { loadBitmap(it) }
        if (bitmap == null) {
            Toast.makeText(this, R.string.failed_message, Toast.LENGTH_SHORT).show()
            cancel()
            return
        }
        cropView.setImageBitmap(bitmap)
    }

    /**
     * Back ends with the same cancelled result as the Cancel button.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        cancel()
    }

    private fun sourceUri(): Uri? =
        @Suppress("DEPRECATION") intent.getParcelableExtra(CropImage.EXTRA_SOURCE)

    /** Decodes the picture, halving it while it is wider or taller than 2048 pixels. */
    private fun loadBitmap(uri: Uri): Bitmap? = try {
        // The first pass reads only the picture's size; the second decodes pixels with the sample
        // size worked out from it.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // Example: a 5000x3000 picture tries 1 (5000 > 2048), then 2 (2500 > 2048), then 4, and
        // decodes at 1250x750. If the size couldn't be read, the sample stays 1.
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        // This decode is the try's value, so a null stream or a failed decode gives null.
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    } catch (e: IOException) {
        null
    } catch (e: SecurityException) {
        null
    }

    private fun cropAndFinish() {
        // Without a picture, the view returns null and the screen ends cancelled.
        var cropped = cropView.getCroppedImage() ?: return cancel()
        val maxWidth = intent.getIntExtra(CropImage.EXTRA_WIDTH, 0)
        val maxHeight = intent.getIntExtra(CropImage.EXTRA_HEIGHT, 0)
        // Only shrinks, and only when both limits are positive. Example: a 3000x1500 crop with
        // 1080x1080 limits gets ratios 0.36 and 0.72, takes 0.36, and becomes 1080x540.
        if (maxWidth > 0 && maxHeight > 0 && (cropped.width > maxWidth || cropped.height > maxHeight)) {
            val ratio = minOf(maxWidth.toFloat() / cropped.width, maxHeight.toFloat() / cropped.height)
            cropped = Bitmap.createScaledBitmap(
                cropped, maxOf(1, (cropped.width * ratio).toInt()), maxOf(1, (cropped.height * ratio).toInt()), true
            )
        }
        // The temp file's suffix follows the format: .png for PNG, .jpg for any other format.
        val format = Bitmap.CompressFormat.valueOf(intent.getStringExtra(CropImage.EXTRA_FORMAT) ?: "JPEG")
        @Suppress("DEPRECATION")
        val output: Uri = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT)
            ?: Uri.fromFile(File.createTempFile("cropped", if (format == Bitmap.CompressFormat.PNG) ".png" else ".jpg", cacheDir))
        try {
            val stream = contentResolver.openOutputStream(output) ?: throw IOException("no stream for $output")
            // Quality comes from the builder and defaults to 90; the stream is closed even when
            // compress fails.
            stream.use { cropped.compress(format, intent.getIntExtra(CropImage.EXTRA_QUALITY, 90), it) }
        } catch (e: IOException) {
            Toast.makeText(this, R.string.failed_message, Toast.LENGTH_SHORT).show()
            return cancel()
        }
        @Suppress("DEPRECATION")
        val details: CropimageDetailsModel? = intent.getParcelableExtra(CropImage.EXTRA_DETAILS)
        // The output uri is sent both as the intent data and as an extra, so callers can read it
        // either way.
        val data = Intent().setData(output).putExtra(CropImage.EXTRA_OUTPUT, output)
        // Details are returned only when the caller handed them in.
        if (details != null) data.putExtra(CropImage.EXTRA_DETAILS, details)
        setResult(CropImage.CROP_IMAGE_RESULT_CODE, data)
        finish()
    }

    private fun cancel() {
        // Used for failures as well as for the Cancel button and Back.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private companion object {
        const val MAX_SIDE = 2048
    }
}
