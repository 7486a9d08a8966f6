/*
 * Holds one MagazineDatabase built by init, and each later call to init replaces it.
 */
package com.talvarex.evrorex

import android.content.Context
import app.database.MagazineDatabase

object ServiceLocator {
    private var appServices: MagazineDatabase? =
        null

    fun init(context: Context) {
        appServices =
            MagazineDatabase(context)
    }
}
