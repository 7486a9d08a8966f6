package com.talvarex.evrorex

import com.talvarex.evrorex.utils.Values
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in for the app's native "values" library, which is not part of the project: Robolectric's JVM
 * has no libvalues.so to load, so the class loads without it and each of its native getters answers no value
 * (null; the reader's page-file key an empty one). Nothing hidden is decoded or replaced: the licence check,
 * for one, gets no key and stays refused.
 */
@Implements(Values::class)
class ShadowValues {
    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }
    }

    /** The reader's page-file key: none (""), as the stand-in server's pages carry no password. */
    @Implementation
    fun getKeyWord(): String = ""
}
