package com.talvarex.evrorex.clip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.talvarex.evrorex.models.CropimageDetailsModel

/**
 * Starts the crop screen ([CropImageActivity]) for a picture: `CropImage.activity(uri)`, its options,
 * then `start(activity)`. The screen writes the cropped picture to the output uri and ends with
 * [CROP_IMAGE_RESULT_CODE] (the code the clip callers read), or RESULT_CANCELED.
 */
object CropImage {

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    /** The result code of a finished crop; the data intent holds the output uri. */
    const val CROP_IMAGE_RESULT_CODE = 6709

    internal const val EXTRA_SOURCE = "crop_source"
    internal const val EXTRA_OUTPUT = "crop_output"
    internal const val EXTRA_DETAILS = "crop_details"
    internal const val EXTRA_FORMAT = "crop_format"
    internal const val EXTRA_QUALITY = "crop_quality"
    internal const val EXTRA_GUIDELINES = "crop_guidelines"
    internal const val EXTRA_SHAPE = "crop_shape"
    internal const val EXTRA_FIX_ASPECT = "crop_fix_aspect"
    internal const val EXTRA_ASPECT_X = "crop_aspect_x"
    internal const val EXTRA_ASPECT_Y = "crop_aspect_y"
    internal const val EXTRA_WIDTH = "crop_requested_width"
    internal const val EXTRA_HEIGHT = "crop_requested_height"
    internal const val EXTRA_OVERLAY = "crop_show_overlay"

    @JvmStatic
    fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    class ActivityBuilder internal constructor(private val source: Uri?) {
        private var outputUri: Uri? = null
        private var details: CropimageDetailsModel? = null
        private var outputFormat = Bitmap.CompressFormat.JPEG
        private var quality = 90
        private var guidelines = CropImageView.Guidelines.ON_TOUCH
        private var cropShape = CropImageView.CropShape.RECTANGLE
        private var fixAspectRatio = false
        private var aspectRatioX = 1
        private var aspectRatioY = 1
        private var requestedWidth = 0
        private var requestedHeight = 0
        private var showCropOverlay = true

        fun setOutputUri(uri: Uri?) = apply { outputUri = uri }

        fun setDetails(details: CropimageDetailsModel?) = apply { this.details = details }

        fun setOutputFormat(format: Bitmap.CompressFormat) = apply { outputFormat = format }

        fun setQuality(quality: Int) = apply { this.quality = quality }

        fun setGuidelines(guidelines: CropImageView.Guidelines) = apply { this.guidelines = guidelines }

        fun setCropShape(shape: CropImageView.CropShape) = apply { cropShape = shape }

        fun setFixAspectRatio(fix: Boolean) = apply { fixAspectRatio = fix }

        /** A fixed x:y crop window. */
        fun setAspectRatio(x: Int, y: Int) = apply {
            aspectRatioX = x
            aspectRatioY = y
            fixAspectRatio = true
        }

        /** The cropped picture is scaled down to fit inside width x height when it is larger. */
        fun setRequestedSize(width: Int, height: Int) = apply {
            requestedWidth = width
            requestedHeight = height
        }

        fun setShowCropOverlay(show: Boolean) = apply { showCropOverlay = show }

        /** The crop screen always shows the whole picture fitted to the screen and doesn't zoom. */
        @Suppress("UNUSED_PARAMETER")
        fun setAutoZoomEnabled(enabled: Boolean) = this

        fun getIntent(context: Context): Intent = Intent(context, CropImageActivity::class.java)
            .putExtra(EXTRA_SOURCE, source)
            .putExtra(EXTRA_OUTPUT, outputUri)
            .putExtra(EXTRA_DETAILS, details)
            .putExtra(EXTRA_FORMAT, outputFormat.name)
            .putExtra(EXTRA_QUALITY, quality)
            .putExtra(EXTRA_GUIDELINES, guidelines.name)
            .putExtra(EXTRA_SHAPE, cropShape.name)
            .putExtra(EXTRA_FIX_ASPECT, fixAspectRatio)
            .putExtra(EXTRA_ASPECT_X, aspectRatioX)
            .putExtra(EXTRA_ASPECT_Y, aspectRatioY)
            .putExtra(EXTRA_WIDTH, requestedWidth)
            .putExtra(EXTRA_HEIGHT, requestedHeight)
            .putExtra(EXTRA_OVERLAY, showCropOverlay)

        fun start(activity: Activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }
}
