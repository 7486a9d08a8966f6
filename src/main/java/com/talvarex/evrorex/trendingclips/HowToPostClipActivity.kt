/*
 * Shows a three-page swipeable guide with a row of three indicator backgrounds that tint to mark
 * the current page, and leaves for the search screen when closed. onCreate may lock the
 * orientation, inflates the binding, pads the root for the system bars, builds the pager through
 * setupViewPager and renders the two-part heading as HTML. The inner adapter inflates one page per
 * Help entry. The close button and the last page's get-started button both go through
 * onBackClicked into onBackPressed, which starts SearchNewActivity and finishes.
 */
package com.talvarex.evrorex.trendingclips

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import app.binding.HowToPostBinding

import com.talvarex.evrorex.R
import com.talvarex.evrorex.search.SearchNewActivity

import pager.PageTransformer

class HowToPostClipActivity : AppCompatActivity() {

    private lateinit var binding: HowToPostBinding
    private lateinit var swipePagerAdapter: HowToPostPagerAdapter
    private var screenType = ""

    /**
     * One pager page: a drawable resource id and a description string that is rendered as HTML.
     */
    data class Help(val image: Int, val desc: String)

    /**
     * Back always starts SearchNewActivity with an empty "key" extra and "activity" set to
     * "profile", plays the enter/exit animations and finishes. The close button and the
     * get-started button also end here. super.onBackPressed runs only after finish has been
     * requested.
     */
    override fun onBackPressed() {
        val `in` = Intent(this, SearchNewActivity::class.java)
        `in`.putExtra("key", "")
        `in`.putExtra("activity", "profile")
        startActivity(`in`)
        overridePendingTransition(R.anim.enter, R.anim.exit)
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the value "1" (compared without case) locks the screen to portrait; any other value
        // leaves the orientation to the system.
        screenType = resources.getString(R.string.screen_type)
        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = HowToPostBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Pads the root by the system-bar insets so content is not drawn under the status or
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            applyInsetPadding(v, insets)
        }

        setupViewPager()

        val textHowTo = resources.getString(R.string.how_to)
        val textPostQuickly = resources.getString(R.string.post_caps)
        // With mainText "A" and highlighted "B", the helper returns A <font
        // color="#ff8f1d">B</font>, so only the second part is drawn in that color once it passes
        // through Html.fromHtml.
        val spannedText =
            formatHighlightedText(textHowTo, "#ff8f1d", textPostQuickly)

        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N). Older
        // devices use the deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.txtHowToPost.text =
                Html.fromHtml(spannedText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            binding.txtHowToPost.text =
                Html.fromHtml(spannedText)
        }

        binding.closeHowToPost.setOnClickListener {
            onBackClicked(it)
        }
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }



    /**
     * Returns the insets unchanged, so child views still receive them.
     */
    private fun applyInsetPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    /**
     * Page order follows list order. Page 0 shows new_post_1 with how_to_post3, page 1 shows
     * new_post_2 with how_to_post1, and page 2 shows new_post_3 with how_to_post2. The three
     * indicator tints at the end of this method match position 0, because ViewPager does not call
     * onPageSelected for the page it starts on.
     */
    fun setupViewPager() {
        val images = ArrayList<Help>()

        val text2 = resources.getString(R.string.how_to_post2)
        val text3 = resources.getString(R.string.how_to_post3)
        val text1 = resources.getString(R.string.how_to_post1)

        val h1 = Help(R.drawable.new_post_1, text3)
        val h2 = Help(R.drawable.new_post_2, text1)
        val h3 = Help(R.drawable.new_post_3, text2)

        images.add(h1)
        images.add(h2)
        images.add(h3)

        // The adapter is stored in a field and also set on the pager; nothing else in this class
        // reads the field.
        swipePagerAdapter = HowToPostPagerAdapter(this, images)

        binding.howToPostViewPager.adapter = swipePagerAdapter
        // Turning off clipping, together with the side padding below, lets the neighbouring pages
        // show at the edges of the current one.
        binding.howToPostViewPager.clipToPadding = false
        binding.howToPostViewPager.clipChildren = false

        // These values are raw pixels, not dp: 40 px of side padding and 20 px between pages.
        // offscreenPageLimit 3 is at least the page count, so all three pages stay instantiated.
        binding.howToPostViewPager.setPadding(40, 0, 40, 0)
        binding.howToPostViewPager.pageMargin = 20
        binding.howToPostViewPager.offscreenPageLimit = 3
        // Passing false keeps the normal drawing order, first page to last. PageTransformer then
        // receives each page's scroll position.
        binding.howToPostViewPager.setPageTransformer(false, PageTransformer(this))

        binding.howToPostViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The selected indicator gets magColor and the other two get grey. A position above 2
            // changes nothing. Each cast assumes lay1–lay3 have GradientDrawable (shape)
            // backgrounds; any other background type throws ClassCastException.
            override fun onPageSelected(position: Int) {
                if (position == 0) {

                    (binding.lay1.background as GradientDrawable).setColor(
                        resources.getColor(
                            R.color.magColor
                        )
                    )
                    (binding.lay2.background as GradientDrawable).setColor(
                        resources.getColor(
                            R.color.grey
                        )
                    )
                    (binding.lay3.background as GradientDrawable).setColor(
                        resources.getColor(
                            R.color.grey
                        )
                    )

                } else if (position == 1) {
                    (binding.lay1.background as GradientDrawable).setColor(
                        resources.getColor(
                            R.color.grey
                        )
                    )
                    (binding.lay2.background as GradientDrawable).setColor(
                        resources.getColor(
                            R.color.magColor
                        )
                    )
                    (binding.lay3.background as GradientDrawable).setColor(
                        resources.getColor(
                            R.color.grey
                        )
                    )
                } else if (position == 2) {

                    (binding.lay1.background as GradientDrawable).setColor(
                        resources.getColor(
                            R.color.grey
                        )
                    )
                    (binding.lay2.background as GradientDrawable).setColor(
                        resources.getColor(
                            R.color.grey
                        )
                    )
                    (binding.lay3.background as GradientDrawable).setColor(
                        resources.getColor(
                            R.color.magColor
                        )
                    )

                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        (binding.lay1.background as GradientDrawable).setColor(resources.getColor(R.color.magColor))
        (binding.lay2.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
        (binding.lay3.background as GradientDrawable).setColor(resources.getColor(R.color.grey))

    }
    /**
     * An inner class, so it can call the activity's resources and onBackClicked.
     */
    inner class HowToPostPagerAdapter(
        private val context: Context,
        private val items: ArrayList<Help>
    ) : PagerAdapter() {
        private var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int = items.size

        /**
         * Casts the key object to ConstraintLayout, so the root of how_to_post_item_test must be a
         * ConstraintLayout, or this throws.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean =
            view == obj as ConstraintLayout

        /**
         * Inflates with attachToRoot false and then adds the view itself, as the PagerAdapter
         * contract requires. The same view is returned as the page key.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = inflater.inflate(R.layout.how_to_post_item_test, container, false)
            val imgPost = view.findViewById<ImageView>(R.id.imgPost)!!

            val btnGetStarted = view.findViewById<Button>(R.id.btnGetStarted)!!
            val txtDesc = view.findViewById<TextView>(R.id.txtDesc)!!

            // Only new_post_1 gets a dp20 left margin. Every other image has all four margins set
            // to zero, which replaces any margin the XML gave it. The check on MarginLayoutParams
            // skips the margin step for parents whose params carry no margins.
            when (items[position].image) {
                R.drawable.new_post_1 -> {
                    val layoutParams = imgPost.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        val params = layoutParams as ViewGroup.MarginLayoutParams
                        val resId = R.dimen.dp20
                        val marginPx = resources.getDimensionPixelSize(resId)
                        params.setMargins(marginPx, 0, 0, 0)
                        imgPost.requestLayout()
                    }
                    imgPost.setImageResource(items[position].image)
                }
                else -> {
                    val layoutParams = imgPost.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        layoutParams.setMargins(0, 0, 0, 0)
                        imgPost.requestLayout()
                    }
                    imgPost.setImageResource(items[position].image)
                }
            }

            // The description is parsed as HTML through the one-argument fromHtml.
            txtDesc.text =
                Html.fromHtml(items[position].desc)

            // The button shows only on position 2, the last of the three pages. INVISIBLE rather
            // than GONE keeps its space, so the layout is the same on every page.
            if (position == 2) {
                btnGetStarted.visibility = View.VISIBLE
            } else {
                btnGetStarted.visibility = View.INVISIBLE
            }
            // The get-started button leaves the same way the close button does.
            btnGetStarted.setOnClickListener {
                onBackClicked(it)
            }

            container.addView(view)
            return view
        }

        /**
         * Removes the view that instantiateItem returned for this position.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }


    /**
     * Builds an HTML fragment with a single space between the plain part and the colored part.
     */
    private fun formatHighlightedText(mainText: String, colorHex: String, highlighted: String): String {
        return "$mainText <font color=\"$colorHex\">$highlighted</font>"
    }
}
