/*
 * Creates the TrackRequestDao on the first getService call and returns that same object on every
 * later call.
 */
package com.talvarex.evrorex.utils

object ServiceHolder {

    private val serviceLazy: TrackRequestDao by lazy {
        createService()
    }

    @JvmStatic
    fun getService(): TrackRequestDao {
        return serviceLazy
    }

    private fun createService(): TrackRequestDao {
        return TrackRequestDao.getInstance()
    }
}
