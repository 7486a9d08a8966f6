/*
 * Shows a four-page swipeable clip listing in which a tab strip and a pager stay in step, each
 * page being a TrendingClipsFragment built from its position. onCreate wires both directions:
 * pager swipes move the tab indicator and log an analytics event named after the page title, while
 * tab taps move the pager. Both the system back and the on-screen back button close with the same
 * exit animation pair.
 */
package com.talvarex.evrorex

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.talvarex.evrorex.trendingclips.TrendingClipsFragment
import com.google.android.material.tabs.TabLayout
import databinding.TrendingClipsBinding2

class TrendingClipsListActivityNew : AppCompatActivity() {

    private lateinit var binding: TrendingClipsBinding2

    /**
     * Created in onCreate; the page listener reads it through a safe call.
     */
    private var adapter: TrendingPagerAdapter? = null

    /**
     * Read from a string resource; "1", compared ignoring case, locks the screen to portrait.
     */
    private var screenType : String = ""

    inner class TrendingPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            // Must match the number of titles in getPageTitle, since a position without a title
            // gets null.
            return 4
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> "Featured"
                1 -> "For You"
                2 -> "Following"
                3 -> "Recently Added"
                else -> null
            }
        }

        override fun getItem(position: Int): Fragment {
           // The position becomes the fragment's page index; FragmentPagerAdapter keeps fragments
           // per position, so this is only called when none exists yet.
           return TrendingClipsFragment.newInstance(position)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView, which otherwise rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        binding = TrendingClipsBinding2.inflate(layoutInflater)
        setContentView(binding.root)

        screenType = resources.getString(R.string.screen_type)
        if (screenType.equals("1",true)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }

        adapter = TrendingPagerAdapter(supportFragmentManager)
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val eventInfo = HashMap<String, String>()
                eventInfo["OS"] = "Android"
                // For example, position 1 gives "CLP - For You Click".
                eventInfo["Engagement"] = "CLP - ${adapter?.getPageTitle(position)} Click"
                eventInfo["Page"] = "Clips Listing Page"
                com.talvarex.evrorex.utils.pushCleverTapEvent(this@TrendingClipsListActivityNew, eventInfo)
            }
        })
        binding.viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))

        adapter?.let {
            // Tabs are added in adapter order, so each tab index equals its pager position, which
            // onTabSelected relies on.
            for (x in 0 until it.count)
                binding.tabLayout?.addTab(binding.tabLayout.newTab().setText(it.getPageTitle(x)))
        }

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Changing currentItem fires onPageSelected, so tab taps also push the analytics
                // event.
                binding.viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        binding.backButton.setOnClickListener { onBackButtonClick(it) }
    }

    private fun onBackButtonClick(view : View) {
        finish()
        // Same animation pair as onBackPressed, so both exits look alike.
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)

    }
}
