/*
 * Shows the articles of one magazine edition sorted by page and routes a tap to the article
 * reader, to the PDF page view, or back to the caller as a picked result. Callers build the
 * launching Intent with one of the companion builders, and onCreate reads those extras back into
 * the fields that feed the adapter. The same sorted articles, clips and thumbs lists are handed on
 * to the article screen. Picker mode depends only on the intent action that buildPickerIntent
 * sets.
 */
package com.talvarex.evrorex.ezreadpluscontents

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.EzreadPlusContentsBinding
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.PdfClips
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.pdf.PdfItem
import com.talvarex.evrorex.utils.AppUtils
import reader.articles.ArticleClickListener
import reader.articles.ArticleListAdapter
import java.io.Serializable

class EZReadPlusContentsActivity : AppCompatActivity(), ArticleClickListener {

    /**
     * Assigned in onCreate before any view is touched, so no view access may happen before
     * setContentView.
     */
    private lateinit var binding: EzreadPlusContentsBinding
    /**
     * Holds a sorted copy of the EZREAD_ARTICLES extra; the adapter is given this same list
     * object, so the order set here is the order shown.
     */
    private val articles: MutableList<Articles> = arrayListOf()
    private val clips: MutableList<PdfClips> = arrayListOf()
    private val thumbs = arrayListOf<PdfItem>()
    private lateinit var adapter: ArticleListAdapter
    /**
     * A null or empty title hides the title bar and also sets the adapter's third constructor
     * flag.
     */
    private var magazineTitle: String? = ""
    private var editionDate: String? = ""
    /**
     * Replaced in onCreate by the IS_PREVIEW extra, which also falls back to true when the extra
     * is absent.
     */
    private var isPreview: Boolean = true

    companion object {

        @JvmStatic
        fun buildIntent(
            context: Context,
            articles: ArrayList<Articles>,
            title: String?,
            date: String?,
            thumbs: List<Any>,
            isPreview: Boolean
        ): Intent {
            // The thumbs list goes in as a Serializable extra, so the list passed in must be
            // Serializable; onCreate reads it back as a list of PdfItem.
            val intent = Intent(context, EZReadPlusContentsActivity::class.java)
            intent.putParcelableArrayListExtra("EZREAD_ARTICLES", articles)
            intent.putExtra("EZREAD_TITLE", title)
            intent.putExtra("EZREAD_DAT", date)
            intent.putExtra("EZREAD_THUMBS", thumbs as Serializable)
            intent.putExtra("IS_PREVIEW", isPreview)
            return intent
        }

        /**
         * Same as buildIntent plus EZREAD_CLIPS; without that extra, onCreate falls back to an
         * empty clips list.
         */
        fun buildIntentWithClips(
            context: Context,
            articles: ArrayList<Articles>,
            clips: ArrayList<PdfClips>,
            title: String?,
            date: String?,
            thumbs: List<Any>,
            isPreview: Boolean
        ): Intent {
            val intent = Intent(context, EZReadPlusContentsActivity::class.java)
            intent.putParcelableArrayListExtra("EZREAD_ARTICLES", articles)
            intent.putParcelableArrayListExtra("EZREAD_CLIPS", clips)
            intent.putExtra("EZREAD_TITLE", title)
            intent.putExtra("EZREAD_DAT", date)
            intent.putExtra("IS_PREVIEW", isPreview)
            intent.putExtra("EZREAD_THUMBS", thumbs as Serializable)
            return intent
        }

        /**
         * Carries the same extras as buildIntent but sets the EZREAD_PICKER action, which makes an
         * article tap return the selection through setResult; the caller has to start it for a
         * result to receive it.
         */
        @JvmStatic
        fun buildPickerIntent(
            context: Context,
            articles: ArrayList<Articles>,
            title: String?,
            date: String?,
            thumbs: List<Any>,
            isPreview: Boolean
        ): Intent {
            val intent = Intent(context, EZReadPlusContentsActivity::class.java)
            intent.putParcelableArrayListExtra("EZREAD_ARTICLES", articles)
            intent.putExtra("EZREAD_TITLE", title)
            intent.putExtra("EZREAD_DAT", date)
            intent.putExtra("EZREAD_THUMBS", thumbs as Serializable)
            intent.putExtra("IS_PREVIEW", isPreview)
            intent.action = "EZREAD_PICKER"
            return intent
        }
    }

    // Orders articles by page number
    class ArticlePageComparator : Comparator<Articles> {
        /**
         * Compares page numbers as integers, so pages "2", "10", "9" sort as 2, 9, 10 rather than
         * the string order 10, 2, 9. A non-numeric pgno sorts before every numeric one.
         */
        override fun compare(o1: Articles, o2: Articles): Int = compareValues(o1.pgno.toIntOrNull(), o2.pgno.toIntOrNull())
    }

    // Orders pdf clips by page number
    class PdfClipPageComparator : Comparator<PdfClips> {
        /**
         * Converts each page with toInt and compares the integers, so page 3 sorts before page 12.
         */
        override fun compare(o1: PdfClips, o2: PdfClips): Int = o1.page.toInt().compareTo(o2.page.toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EzreadPlusContentsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra or null intent becomes an empty list, so the screen shows no rows
        // instead of receiving null.
        val sourceArticles = intent?.getParcelableArrayListExtra<Articles>("EZREAD_ARTICLES") ?: arrayListOf()
        val sourceClips = intent?.getParcelableArrayListExtra<PdfClips>("EZREAD_CLIPS") ?: arrayListOf()
        articles.clear()
        // sortedWith is stable, so articles on the same page keep the order they had in the
        // intent.
        articles.addAll(sourceArticles.sortedWith(ArticlePageComparator()))
        clips.clear()
        clips.addAll(sourceClips.sortedWith(PdfClipPageComparator()))

        magazineTitle = intent.getStringExtra("EZREAD_TITLE")
        editionDate = intent.getStringExtra("EZREAD_DAT")
        isPreview = intent.getBooleanExtra("IS_PREVIEW", true)
        // The as? cast gives null when the extra is missing or not a List; the PdfItem element
        // type is not checked at runtime.
        val thumbList = intent.getSerializableExtra("EZREAD_THUMBS") as? List<PdfItem>
        thumbs.clear()
        if (!thumbList.isNullOrEmpty()) {
            thumbs.addAll(thumbList)
        }
        // The date is shown only together with a non-empty title.
        if (magazineTitle.isNullOrEmpty().not()) {
            binding.layoutTitle.visibility = View.VISIBLE
            binding.textToolbarTitle.text = magazineTitle.toString()
            binding.textDate.text = editionDate
        } else {
            binding.layoutTitle.visibility = View.GONE
        }
        setupRecyclerView()
        setupCloseButton()

        val mapPage = HashMap<String, String>()
        mapPage["OS"] = "Android"
        mapPage["Page"] = "ezread+ Listing Page"
        AppUtils.trackPageView(this, mapPage)
    }

    private fun setupRecyclerView() {
        adapter = ArticleListAdapter(articles, this, magazineTitle.isNullOrEmpty(), thumbs, isPreview)
        binding.recyclerArticles.adapter = adapter
        val recyclerLayout = LinearLayoutManager(this)
        binding.recyclerArticles.layoutManager = recyclerLayout
        // The divider follows the layout manager's orientation, which is vertical by default,
        // giving a line between rows.
        val dividerItemDecoration = DividerItemDecoration(binding.recyclerArticles.context, recyclerLayout.orientation)
        binding.recyclerArticles.addItemDecoration(dividerItemDecoration)
    }

    private fun setupCloseButton() {
        binding.imgClose.setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        val analytics = HashMap<String, String>()
        analytics["OS"] = "Android"
        analytics["Engagement"] = "Close click"
        analytics["Page"] = "ezread+ Listing Page"
        analytics["Landing Page"] = "ezread+"
        AppUtils.trackEngagement(this, analytics)
        // The engagement event is sent before finish, so it is recorded even though the screen
        // then closes.
        finish()
    }

    override fun onArticleClick(selectedArticle: Articles, pos: Int) {
        val analytics = HashMap<String, String>()
        analytics["OS"] = "Android"
        analytics["Engagement"] = "Story click"
        analytics["Page"] = "ezread+ Listing Page"
        analytics["Landing Page"] = "ezread+"
        AppUtils.trackEngagement(this, analytics)
        // If this screen was opened with EZREAD_PICKER action, return the selected article to caller
        if (!intent.action.isNullOrEmpty() && intent.action == "EZREAD_PICKER") {
            val result = Intent()
            // The caller reads the chosen article and its adapter position back from these two
            // extras.
            result.putExtra("EZREAD_SELECTED_ARTICLE", selectedArticle as Parcelable)
            result.putExtra("EZREAD_SELECTED_POSITION", pos)
            setResult(Activity.RESULT_OK, result)
            finish()
            return
        }
        // This local intent hides the activity's intent property, so from here on intent means the
        // new one.
        val intent = Intent(this, ArticleActivity::class.java)
        // The whole sorted list goes along with the tapped position so the reader can open that
        // article and move through the rest.
        intent.putExtra("articlemodel", articles as Serializable)
        intent.putExtra("pdfClips", clips as Serializable)
        intent.putExtra("position", pos)
        intent.putExtra("pagemodel", thumbs)
        intent.putExtra("magazineName", magazineTitle)
        intent.putExtra("editionName", editionDate)
        intent.putExtra("from", "articles")
        startActivityForResult(intent, 250)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    override fun onThumbClick(selectedArticle: Articles, pos: Int) {
        val event = HashMap<String, String>()
        event["OS"] = "Android"
        event["Engagement"] = "Thumb click"
        event["Page"] = "ezread+ Listing Page"
        event["Landing Page"] = "ezread+"
        AppUtils.trackEngagement(this, event)
        val intent = Intent(this, PDFActivity::class.java)
        intent.putExtra("magazineName", selectedArticle.magname)
        intent.putExtra("magazineId", selectedArticle.magid)
        // Concatenation turns issueid into a String extra.
        intent.putExtra("editionId", "" + selectedArticle.issueid)
        // pgno is sent as an Int page position for the PDF view.
        intent.putExtra("pdfPos", selectedArticle.pgno.toInt())
        // The action marks this launch as coming from a thumbnail tap.
        intent.action = "ezReadthumbRedirection"
        startActivity(intent)
    }
}
