/*
 * Shows one image at its original size from the URL in the "imageUrl" extra, with a grey
 * placeholder while it loads, and closes when the close icon is tapped.
 */
package com.talvarex.evrorex

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class ZoomImageActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoom_image)
        // Null when the launching intent carries no "imageUrl" extra.
        val img = intent.getStringExtra("imageUrl")
        // SIZE_ORIGINAL loads the full pixel dimensions instead of scaling to the view; ALL caches
        // both the source and the decoded result on disk.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(ColorDrawable(ContextCompat.getColor(applicationContext, R.color.place_holder_grey))).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

        // Tied to this activity, the load follows this activity's lifecycle rather than the
        // app's.
        Glide.with(this).load(img).apply(requestOptions) .into(findViewById<View>(R.id.img) as ImageView)

        // The !! throws if the layout has no view with this id.
        val close = findViewById<ImageView>(R.id.close)!!
        close.setOnClickListener {
            finish()
        }
    }
}
