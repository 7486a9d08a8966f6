/*
 * Robolectric tests drive the app from home through search to a magazine's page, then to its EZ
 * read contents, favourite, special issue, similar-magazines list, other editions and Read
 * buttons. Each test signs a user in before starting home. It works through the helpers at the end
 * of the file, which find a card by its text and tap its first clickable view. Some tests swap a
 * route on the shared mock server and put the previous handler back in a finally block, so later
 * tests see the usual responses.
 */
package com.talvarex.evrorex.jobs

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.R
import com.talvarex.evrorex.fragment.MagazineIssuesFragment
import com.talvarex.evrorex.server.ApiServer
import com.talvarex.evrorex.views.EditionListFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.lang.reflect.Modifier

/** Job 6: a magazine found by search opens its page with its issues, special issues and articles; the user follows it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job06MagazineTest {

    @Test
    fun magazinePageShowsItsIssuesAndKeepsTheFollow() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val magazine = openMagazine(AppRun.start(), "circuit", "Circuit Monthly")
        assertEquals("com.talvarex.evrorex.IssueActivityNew", magazine.javaClass.name)
        assertTrue(AppRun.texts(magazine).toString(), AppRun.texts(magazine).containsAll(listOf("Chips Everywhere", "The chip in your kettle")))
        // its special issue, in a row of its own
        assertTrue(AppRun.until { magazine.findViewById<View>(R.id.issue_fragment_special_issue_layout).isShown && AppRun.texts(magazine).any { it.trim() == "Best of Circuit" } })
        // on a phone, share and EZ read show beside the favourite, each with a width
        for (id in listOf(R.id.share_layout, R.id.ezRead_layout)) magazine.findViewById<View>(id).let { assertTrue(it.isShown && it.width > 0) }
        // EZ read lists the issue's articles with their pages; a finger on its close control closes it
        magazine.findViewById<View>(R.id.ezRead_layout).performClick()
        // The EZ read click starts another activity. It is brought up here, so its views exist
        // before their texts are read.
        val contents = AppRun.follow(AppRun.nextStarted(magazine)!!)
        assertTrue(AppRun.texts(contents).toString(), AppRun.until { AppRun.texts(contents).containsAll(listOf("The chip in your kettle", "p.2", "Inside a chip plant", "p.3")) })
        tapOn(contents.findViewById(R.id.img_close))
        // Checked straight after the tap: closing has to call finish synchronously, not on a later
        // looper pass.
        assertTrue(contents.isFinishing)
        magazine.findViewById<View>(R.id.mobile_favourite_imageview).performClick()
        // The favourite is stored on the server under "uu501" for signed-in user "501". "102" is
        // Circuit Monthly's id, the same id the reader tests pass as magazineId.
        assertTrue(AppRun.until { AppRun.server.stored("uu501", "favourites") == listOf("102") })
        // the special issue's Read opens the reader on it
        magazine.findViewById<RecyclerView>(R.id.issue_fragment_special_issue_recycler_view_list).getChildAt(0)
            .findViewById<View>(R.id.issue_list_item_read_button).performClick()
        val reader = AppRun.follow(AppRun.nextStarted(magazine)!!)
        // "9081" is the special issue's edition id, not the latest regular issue's.
        assertEquals("9081", reader.intent.getStringExtra("editionId"))
        AppRun.show(reader, "job06-special")
    }

    @Test
    fun theSimilarMagazinesListAsksAgainForAPageThatDidNotLoad() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val magazine = openMagazine(AppRun.start(), "circuit", "Circuit Monthly")
        // the list's first page fills more than the screen and two pages follow; the second one fails (a server error)
        lateinit var served: java.util.function.Function<ApiServer.Call, Any>
        // `served` receives the handler that `route` replaces, and the new handler delegates to it
        // through the lateinit. The request for page "1" gets a 500. Every other page takes the
        // usual response with nbPages forced to 3, and its hits are doubled five times. One hit
        // therefore becomes 2^5 = 32, the item count the list waits for.
        served = AppRun.server.route("magazine-filter") { call ->
            if (call.param("page") == "1") MockResponse().setResponseCode(500)
            else (served.apply(call) as JsonObject).apply { addProperty("nbPages", 3); getAsJsonArray("hits").let { hits -> repeat(5) { hits.addAll(hits.deepCopy()) } } }
        }
        try {
            magazine.findViewById<View>(R.id.mobile_similar_load_more).performClick()
            // The fragment is looked up by tag on every call rather than kept, so each check sees
            // whichever view the fragment currently holds.
            fun list() = (magazine as FragmentActivity).supportFragmentManager.findFragmentByTag("GeoBlockMagListFragmentNew")?.view
                ?.findViewById<RecyclerView>(R.id.issues_fragment_recycler_view_list)
            assertTrue(AppRun.until { list()?.adapter?.itemCount == 32 })
            // Counts requests for page "1". The first page is served as page "0" here, so this is
            // the second page, the one that fails.
            fun pageTwoAsked() = AppRun.server.calls("magazine-filter").count { it.param("page") == "1" }
            // A scroll far past the end reaches the last row, which is what asks for the next
            // page.
            list()!!.scrollBy(0, 100000)
            assertTrue(AppRun.until { pageTwoAsked() == 1 })
            // Lets the 500 response be handled before scrolling again, so the retry is a new
            // request and not the first one still in flight.
            AppRun.settle(2)
            // the user scrolls back up and down to the end again: the page is asked for again
            list()!!.scrollBy(0, -300)
            list()!!.scrollBy(0, 100000)
            // A second request shows the failed page was not recorded as loaded. Without this, the
            // user could never get past it.
            assertTrue(AppRun.until { pageTwoAsked() == 2 })
        } finally {
            // Puts back the handler that was replaced, because the server is shared with later
            // tests.
            AppRun.server.route("magazine-filter", served)
        }
    }

    @Test
    fun theSimilarMagazinesListComesBackWhenTheSystemRecreatesThePage() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val magazine = openMagazine(AppRun.start(), "circuit", "Circuit Monthly")
        magazine.findViewById<View>(R.id.mobile_similar_load_more).performClick()
        fun list(page: Activity) = (page as FragmentActivity).supportFragmentManager.findFragmentByTag("GeoBlockMagListFragmentNew")?.view
            ?.findViewById<RecyclerView>(R.id.issues_fragment_recycler_view_list)
        assertTrue(AppRun.until { (list(magazine)?.adapter?.itemCount ?: 0) > 0 })
        // the system ends the process in the background: the page's saved state outlives it, the class's statics don't
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(magazine, it) }
        // Writing the Bundle to a Parcel and reading it back keeps only what survives
        // serialization, as after a real process death.
        val saved = Parcel.obtain().run { state.writeToParcel(this, 0); setDataPosition(0); Bundle.CREATOR.createFromParcel(this) }
        // Nulls every static, non-final field of MagazineIssuesFragment. This mimics a new
        // process, where the statics are gone and only the saved state remains.
        MagazineIssuesFragment::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(null, null) }
        // Rebuilds the same activity class with the same intent and the round-tripped state, as
        // the system would after the process ended.
        val again = Robolectric.buildActivity(magazine.javaClass, magazine.intent).setup(saved).get()
        assertTrue(AppRun.until { (list(again)?.adapter?.itemCount ?: 0) > 0 })
    }

    @Test
    fun theEditionsListComesBackWhenTheSystemRecreatesThePageAndAPickOpensTheEdition() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        // Circuit Monthly comes in a second edition, Market Weekly
        lateinit var served: java.util.function.Function<ApiServer.Call, Any>
        // Only the metadata for mid "102" gains an otherEditions array. Its single entry, "101"
        // named Market Weekly, is the edition the user later picks.
        served = AppRun.server.route("magMeta") { call ->
            (served.apply(call) as JsonObject).apply {
                if (call.param("mid") == "102") add("otherEditions", JsonArray().apply {
                    add(JsonObject().apply { addProperty("mid", "101"); addProperty("edtName", "Market Weekly") })
                })
            }
        }
        try {
            val magazine = openMagazine(home, "circuit", "Circuit Monthly")
            assertTrue(AppRun.until { magazine.findViewById<View>(R.id.mobile_fragment_editions_layout).isShown })
            magazine.findViewById<View>(R.id.mobile_fragment_editions_layout).performClick()
            // Gives the editions dialog time to open before the state is saved.
            AppRun.settle(2)
            // the system recreates the page with the list of editions open
            val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(magazine, it) }
            val saved = Parcel.obtain().run { state.writeToParcel(this, 0); setDataPosition(0); Bundle.CREATOR.createFromParcel(this) }
            val again = Robolectric.buildActivity(magazine.javaClass, magazine.intent).setup(saved).get()
            // The dialog is held by some fragment's child fragment manager under the tag "dialog",
            // so every top-level fragment is searched. The first row of its list is returned, or
            // null while the dialog or its rows do not exist yet.
            fun row() = (again as FragmentActivity).supportFragmentManager.fragments
                .firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag("dialog") as? EditionListFragment }
                ?.dialog?.findViewById<RecyclerView>(R.id.listView1)?.getChildAt(0)
            assertTrue(AppRun.until { again.findViewById<View>(R.id.mobile_fragment_editions_layout).isShown && row()?.let { AppRun.texts(it).contains("Market Weekly") } == true })
            row()!!.findViewById<View>(R.id.layout_collections).performClick()
            // Picking the row starts a magazine page for "101", the edition added above.
            assertEquals("101", AppRun.nextStarted(again)!!.getStringExtra("magazine_id"))
        } finally {
            AppRun.server.route("magMeta", served)
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun onATabletACategorysCardOpensThePageWithItsFavouriteAndShare() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val home = AppRun.start()
        home.findViewById<View>(R.id.navigation_categories_layout).performClick()
        val categories = AppRun.follow(AppRun.nextStarted(home)!!)
        // tapText runs inside `until` so it keeps trying until the category list has loaded and
        // "Travel" can be tapped.
        assertTrue(AppRun.until { AppRun.tapText(categories, "Travel") })
        val magazines = AppRun.follow(AppRun.nextStarted(categories)!!)
        tapCard(magazines, "Viajes Hoy")
        val page = AppRun.follow(AppRun.nextStarted(magazines)!!)
        AppRun.show(page, "job06-tablet")
        for (control in listOf(R.id.mobile_favourite_imageview, R.id.share_layout).map { page.findViewById<View>(it) }) {
            // A width and height above zero, as well as being shown, rules out a control that is
            // visible but collapsed to nothing.
            assertTrue(AppRun.until { control.isShown && control.width > 0 && control.height > 0 })
        }
    }

    @Test
    fun aReadTapJustAfterTheSpecialIssuesChangeIsIgnoredAndTheNextOneOpensTheReader() {
        AppRun.signedIn("501", "rita@reader.example", "Rita Reader")
        val magazine = openMagazine(AppRun.start(), "circuit", "Circuit Monthly")
        val list = magazine.findViewById<RecyclerView>(R.id.issue_fragment_special_issue_recycler_view_list)
        assertTrue(AppRun.until { list.childCount > 0 })
        // the list's data changes (as when prices or purchases arrive) and the tap lands before the next layout
        list.adapter!!.notifyDataSetChanged()
        list.getChildAt(0).findViewById<View>(R.id.issue_list_item_read_button).performClick()
        assertNull(shadowOf(magazine).nextStartedActivity)
        // Running the looper lets the layout pass rebind the rows, so the next tap opens the
        // reader with the special issue's edition.
        AppRun.settle()
        list.getChildAt(0).findViewById<View>(R.id.issue_list_item_read_button).performClick()
        assertEquals("9081", AppRun.nextStarted(magazine)!!.getStringExtra("editionId"))
    }
}

/** From home: the search box, the typed words, then a tap on the magazine's card in the results; its page. */
internal fun openMagazine(home: Activity, words: String, name: String): Activity {
    home.findViewById<View>(R.id.searchParent).performClick()
    val search = AppRun.follow(AppRun.nextStarted(home)!!)
    // The query is set without being submitted, so results have to follow from the typed text
    // alone. The settle after it lets them load.
    search.findViewById<SearchView>(R.id.magazine_searchView).setQuery(words, false)
    AppRun.settle()
    tapCard(search, name)
    return AppRun.follow(AppRun.nextStarted(search)!!)
}

/** Taps the card showing the text (see card). */
internal fun tapCard(activity: Activity, text: String) {
    card(activity, text).performClick()
}

/** The card showing the text: the first view taking taps in the text's nearest ancestor that has one (its cover). */
internal fun card(activity: Activity, text: String): View {
    // Depth-first, checking a view before its children, and returns the first match or null.
    fun find(v: View, hit: (View) -> Boolean): View? = if (hit(v)) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), hit) } }
    // Takes the first shown TextView whose text equals `text` exactly, and fails with an error if
    // there is none.
    var view: View? = find(activity.window.decorView) { it is TextView && it.text.toString() == text && it.isShown } ?: error("no view shows $text")
    // Climbs parents until one has a view with a click listener somewhere in its subtree. For
    // example, if a card's title has no listener but its cover image does, the climb stops at the
    // card's layout. If no ancestor qualifies, `view` ends as null and the next line throws.
    while (view != null && find(view) { it.hasOnClickListeners() } == null) view = view.parent as? View
    // Returns the first clickable view in that ancestor's tree. This can be a sibling of the text,
    // such as the cover, rather than the text itself.
    return find(view!!) { it.hasOnClickListeners() }!!
}
