/*
 * Starts the app from its first run, follows the shop link, and checks that the shop listing
 * screen opens. Its list must show a product and a magazine but not a product of another store.
 * The product request must also carry store_id 4.
 */
package com.talvarex.evrorex.jobs

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.ShopEvrorexListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 33: the shop link opens the list of products shown in the magazines of the user's store. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job33ShopTest {

    @Test
    fun theShopListsTheProductsOfTheStoresMagazines() {
        Job08ArticleReaderTest.firstRun()
        val shop = AppRun.follow(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/ecommerce/list")))
        assertEquals(ShopEvrorexListActivity::class.java, shop.javaClass)
        val list = shop.findViewById<RecyclerView>(R.id.shop_listing)
        // The list is given a 320 by 2000 box on every poll so that rows bound since the last pass
        // exist as views before their texts are read.
        assertTrue(AppRun.until { list.layout(0, 0, 320, 2000); AppRun.texts(shop).containsAll(listOf("Ledger desk planner", "Market Weekly")) })
        // Bazaar Report is sold in the Indian store only
        assertFalse(AppRun.texts(shop).contains("Bazaar tote bag"))
        // Only the first ecommerceDetails call is checked, so a later call for another store would
        // still pass.
        assertEquals("4", AppRun.server.calls("ecommerceDetails").first().param("store_id"))
    }
}
