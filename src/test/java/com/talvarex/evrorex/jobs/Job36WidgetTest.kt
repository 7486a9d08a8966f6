package com.talvarex.evrorex.jobs

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.talvarex.evrorex.AppRun
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.widget.EvrorexWidgetProvider
import com.talvarex.evrorex.widget.EvrorexWidgetService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.mockwebserver.MockResponse
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/** Job 36: the home-screen widget lists the stories picked for the user's interests, and a tapped row opens the reader. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Job36WidgetTest {

    @Test
    fun theWidgetListsTheStoriesOfTheUsersInterests() {
        Job08ArticleReaderTest.firstRun()
        val app = RuntimeEnvironment.getApplication()
        UserPrefs.getInstance(app).putStringValue("mag_orderid", "8")
        // the user puts the widget on the home screen; the launcher binds its list to the widget's service
        val widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EvrorexWidgetProvider::class.java, R.layout.layout_widget)
        val service = Robolectric.buildService(EvrorexWidgetService::class.java,
            Intent(app, EvrorexWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).create().get()
        val rows = service.onGetViewFactory(Intent(app, EvrorexWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        rows.onCreate()
        rows.onDataSetChanged()
        val titles = (0 until rows.count).map {
            rows.getViewAt(it).apply(app, FrameLayout(app)).findViewById<TextView>(R.id.txtWidgetArticleTitle).text.toString()
        }
        assertEquals(listOf("The chip in your kettle", "Inside a chip plant"), titles)
        assertEquals("8", AppRun.server.calls("getMultipleCatArticles_v1").last().param("cat_id"))
        // tapping the video story's row merges its fill-in intent into the widget's template: the reader, which drops
        // video stories, opens without a crash on the story left in its place
        val fillIn = ReflectionHelpers.getField<List<Any>>(rows.getViewAt(1), "mActions")
            .first { action -> action.javaClass.declaredFields.any { it.name == "mResponse" } }
            .let { ReflectionHelpers.getField<Intent>(ReflectionHelpers.getField(it, "mResponse"), "mFillIntent") }
        val reader = AppRun.follow(Intent(app, ArticleActivity::class.java).apply { fillIn(fillIn, 0) })
        assertEquals(ArticleActivity::class.java, reader.javaClass)
        assertTrue(AppRun.until { Job08ArticleReaderTest.html(reader).contains("Every appliance") })
    }

    @Test
    fun theWidgetKeepsItsStoriesWhenARefreshFails() {
        Job08ArticleReaderTest.firstRun()
        val app = RuntimeEnvironment.getApplication()
        UserPrefs.getInstance(app).putStringValue("mag_orderid", "8,12")
        val widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EvrorexWidgetProvider::class.java, R.layout.layout_widget)
        val bind = Intent(app, EvrorexWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val service = Robolectric.buildService(EvrorexWidgetService::class.java, bind).create().get()
        // the launcher binds the widget's list, which loads the stories
        fun titles(): List<String> {
            val rows = service.onGetViewFactory(bind)
            rows.onCreate()
            rows.onDataSetChanged()
            return (0 until rows.count).map {
                rows.getViewAt(it).apply(app, FrameLayout(app)).findViewById<TextView>(R.id.txtWidgetArticleTitle).text.toString()
            }
        }
        assertEquals(listOf("The chip in your kettle", "Inside a chip plant"), titles())
        // the user picks other interests; when the launcher binds the list again the server answers with an error:
        // the widget still lists the stories it had
        UserPrefs.getInstance(app).putStringValue("mag_orderid", "21")
        val served = AppRun.server.route("getMultipleCatArticles_v1") { MockResponse().setResponseCode(503) }
        try {
            assertEquals(listOf("The chip in your kettle", "Inside a chip plant"), titles())
            assertEquals("21", AppRun.server.calls("getMultipleCatArticles_v1").last().param("cat_id"))
        } finally {
            AppRun.server.route("getMultipleCatArticles_v1", served)
        }
    }
}
