/*
 * Shows a dialog listing the articles of the current page and opens the chosen one in
 * ArticleActivity. newInstance packs every input into the fragment's arguments, and onViewCreated
 * unpacks them into the fields below before building the list, so the two must use the same keys.
 * A click arrives through ArticleClickListener from ArticleSummaryViewHolder. onArticleClick then
 * logs a tracking event, finds the article's index in the full articles list and starts the
 * activity with all the stored data. The dialog dismisses itself afterwards.
 */
package reader.articles

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.EzReadPlusListBinding
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.PdfClips
import com.talvarex.evrorex.pdf.PdfItem
import com.talvarex.evrorex.utils.AppUtils
import java.io.Serializable
import java.util.HashMap

class ArticleListDialog : DialogFragment(), ArticleClickListener {
    /**
     * Only currentPageArticles is shown in the list, while articles is the full set passed to
     * ArticleActivity so the reader can move beyond the current page.
     */
    private val currentPageArticles: ArrayList<Articles> = arrayListOf()
    private val articles: ArrayList<Articles> = arrayListOf()
    private val pdfClips: ArrayList<PdfClips> = arrayListOf()
    private var magazineName: String? = ""
    private var editionName: String? = ""
    private val pageModels: ArrayList<PdfItem> = arrayListOf()


    private lateinit var binding: EzReadPlusListBinding

    companion object {
        /**
         * This is the intended way to build the dialog, because the fields are filled only from
         * arguments. Arguments survive the fragment being recreated, whereas values set directly
         * on an instance would not.
         */
        fun newInstance(
            currentPageArticles: ArrayList<Articles>,
            articles: ArrayList<Articles>,
            pdfClips: ArrayList<PdfClips>,
            magazineName: String?,
            editionName: String?,
            thumbs: List<PdfItem>
        ): ArticleListDialog {

            val dialog = ArticleListDialog()
            val bundle = Bundle().apply {
                putParcelableArrayList("articles", articles)
                putSerializable("pdfClips", pdfClips)
                putParcelableArrayList("currentPageArticles", currentPageArticles)
                // The given list must be Serializable, otherwise this cast throws
                // ClassCastException.
                putSerializable("pagemodel", thumbs as Serializable)
                putString("magazineName", magazineName)
                putString("editionName", editionName)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getTheme() = R.style.RoundedCornersDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EzReadPlusListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The window exists only once the dialog is started, so the width and height are set here:
     * full width, with height wrapped to the content.
     */
    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Tapping outside does not dismiss the dialog, so the close button is the on-screen
            // way out.
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key leaves its field at the default, an empty list or an empty name. A failed
        // cast on a serialized value adds nothing.
        if (arguments?.containsKey("currentPageArticles")==true) {
            currentPageArticles.addAll(arguments?.getParcelableArrayList("currentPageArticles") ?: emptyList())
        }

        if (arguments?.containsKey("articles")==true) {
            articles.addAll(arguments?.getParcelableArrayList("articles") ?: emptyList())
        }

        if (arguments?.containsKey("pdfClips")==true) {
            pdfClips.addAll(arguments?.getSerializable("pdfClips") as? ArrayList<PdfClips> ?: emptyList())
        }
        if (arguments?.containsKey("pagemodel")==true) {
            val list = arguments?.getSerializable("pagemodel") as? List<PdfItem>
            pageModels.addAll(list ?: arrayListOf())
        }
        if (arguments?.containsKey("magazineName")==true) {
            magazineName = arguments?.getString("magazineName")
        }
        if (arguments?.containsKey("editionName")==true) {
            editionName = arguments?.getString("editionName")
        }

        // The adapter keeps a reference to currentPageArticles, so the list must be filled above
        // before this line.
        val articlesAdapter = ArticleSummaryAdapter(currentPageArticles, this)
        binding.articleList.adapter = articlesAdapter
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        binding.articleList.layoutManager = layoutManager
        val mDividerItemDecoration = DividerItemDecoration(binding.articleList.context, layoutManager.orientation)
        binding.articleList.addItemDecoration(mDividerItemDecoration)
        binding.close.setOnClickListener {

            // The event map has four fixed keys and is passed to AppUtils.trackEngagement before
            // the dialog dismisses.
            val map: HashMap<String, String> = HashMap()
            map.put("OS", "Android")
            map.put("Engagement", "Close click")
            map.put("Page", "MRP ezread+ popup")
            map.put("Landing Page", "ezread+")
            AppUtils.trackEngagement(activity,map)

            dismiss()
        }
    }

    /**
     * The pos from the holder refers to currentPageArticles, so it cannot index articles; the loop
     * below searches by artid instead.
     */
    override fun onArticleClick(selectedArticle: Articles, pos: Int) {

        val map: HashMap<String, String> = HashMap()
        map.put("OS", "Android")
        map.put("Engagement", "Story click")
        map.put("Page", "MRP ezread+ popup")
        map.put("Landing Page", "ezread+")
        AppUtils.trackEngagement(activity,map)

        // Stays 0 when no artid matches. For example, with articles whose artids are 7, 9 and 4,
        // selecting artid 9 sends position 1; if artids repeat, the first match wins.
        var position = 0
        val intent = Intent(context, ArticleActivity::class.java)
        intent.putExtra("articlemodel", articles as Serializable)
        intent.putExtra("pdfClips", pdfClips as Serializable)
        if (articles.size > 0) {
            for (i in 0 until articles.size) {
                val article = articles[i]
                if (article.artid == selectedArticle.artid) {
                    position = i
                    break
                }
            }
        }
        intent.putExtra("position", position)
        intent.putExtra("from", "articles")
        intent.putExtra("pagemodel", pageModels)
        intent.putExtra("magazineName", magazineName)
        intent.putExtra("editionName", editionName)
        // The request code is 250. The custom enter and exit animations are applied right after
        // the activity is launched.
        startActivityForResult(intent, 250)
        activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
        dismiss()
    }

    override fun onThumbClick(selectedArticle: Articles, pos: Int) {
    }


}
