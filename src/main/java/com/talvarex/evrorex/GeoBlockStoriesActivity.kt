/*
 * Hosts GeoBlockStoriesFragment under a toolbar whose back arrow finishes the screen. When the
 * required extras are present, the toolbar title comes from edition_title and a fragment built
 * from five extras replaces the contents of issue_new_activity_parent.
 */
package com.talvarex.evrorex

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

class GeoBlockStoriesActivity : AppCompatActivity() {

    private val titleView by lazy { findViewById<View>(R.id.toolbar_title) as TextView }
    private val toolbar by lazy { findViewById<View>(R.id.issue_new_activity_toolbar) as Toolbar }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geo_block_stories)
        toolbar.setNavigationIcon(R.drawable.new_back)
        toolbar.setNavigationOnClickListener { finish() }
        // edition_title, mid, edition_id and pcat must all be non-null; keywords is not checked
        // and may reach the fragment as null. If any required extra is missing, only the bare
        // toolbar is shown.
        if (intent.getStringExtra("edition_title") != null && intent.getStringExtra("mid") != null && intent.getStringExtra("edition_id") != null && intent.getStringExtra("pcat") != null) {

            titleView.text = intent.getStringExtra("edition_title")
            val fragment = GeoBlockStoriesFragment.newInstance(
                intent.getStringExtra("edition_title"),
                intent.getStringExtra("mid"),
                intent.getStringExtra("keywords"),
                intent.getStringExtra("edition_id"),
                intent.getStringExtra("pcat")
            )
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.issue_new_activity_parent, fragment)
            fragmentTransaction.commit()
        }
    }
}
