package com.talvarex.evrorex

import android.graphics.Bitmap
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in for the Maps SDK's marker images, which Google Play services makes on a device: these hosts have
 * no Play services, and the SDK's factory is never initialised. A marker image is made of the bitmap itself,
 * which no map here draws.
 */
@Implements(BitmapDescriptorFactory::class)
class ShadowBitmapDescriptorFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(image))
    }
}
