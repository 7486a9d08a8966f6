/*
 * Shows the user's favourite categories, followed names and purchased magazines as rows of wrapped
 * buttons, plus a separate edit view of the same data. initialization opens the database, fills
 * the shared lists through loadData, then populateCategories builds the category buttons and
 * chains to populateFollowingButtons and populatePurchaseButtons. Edit mode is entered from the
 * edit button or the "+" button; it clears every container, reloads the lists and chains
 * populateEditCategories, populateFollowings and populatePurchases into the edit layout. Back
 * reverses this while edit mode is visible and otherwise leaves the screen.
 */
package com.talvarex.evrorex

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.talvarex.evrorex.models.Category
import com.talvarex.evrorex.models.Followings
import com.talvarex.evrorex.models.Purchases
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.views.FlowLayout
import app.database.MagazineDatabase
import layouts.FavouritesBinding

class ArticlesFavouritesActivity : AppCompatActivity(){

    /**
     * Created in initialization and closed and nulled in onDestroy; loadData dereferences it with
     * !!, so data can only be loaded between those two points.
     */
    private var dbHelper: MagazineDatabase? = null
    /**
     * Replaced on every loadData; outside edit mode the list ends with an extra entry named "last"
     * that is drawn as the "+" button.
     */
    private var categories = ArrayList<Category>()
    private var purchases = ArrayList<Purchases>()
    private var followings = ArrayList<Followings>()
    private var userDetails: UserDetails? = null

    /**
     * Both are loaded once; the slide-in plays on the edit layout when it opens and the slide-out
     * on the favourites layout when it returns.
     */
    private var slideInAnimation: Animation? = null
    private var slideOutAnimation: Animation? = null

    private lateinit var binding: FavouritesBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FavouritesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initialization()
    }

    private fun initialization() {
        if (dbHelper == null) dbHelper = MagazineDatabase(this)
        // The !! on isOpen means a null database handle ends here with an exception instead of
        // reaching loadData.
        if (!dbHelper?.getDatabase()?.isOpen!!) dbHelper?.openDatabase()
        // Loads with forEdit false so the "last" entry exists before populateCategories turns it
        // into the "+" button.
        loadData(false)
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.art_right)
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.art_left)
        binding.editButton.setOnClickListener {v-> onEditClick(this,v) }
        binding.backButton.setOnClickListener {v-> onBackClick(this,v) }

        populateCategories()
    }

    private fun populateCategories() {
        for (category in categories) {
            val bt = Button(this)
            // The 18 text size set here is overwritten by the shared settings below, so every
            // category button ends at 14.
            if (category.name == "last") {
                bt.background = ContextCompat.getDrawable(this, R.drawable.curved_grey)
                bt.text = "+"
                bt.maxLines = 1
                bt.textSize = 18f
            } else {
                bt.background = ContextCompat.getDrawable(this, R.drawable.curved_primary)
                bt.text = category.name
                bt.textSize = 14f
            }
            bt.maxLines = 1
            bt.textSize = 14f
            bt.setTextColor(Color.WHITE)

            // Only the horizontal padding goes through AppUtils.scaleToDensity; the vertical
            // padding of 5 and the margins of 12 are passed unscaled.
            val paddingPx = AppUtils.scaleToDensity(10f, this).toInt()
            bt.gravity = Gravity.CENTER
            bt.setPadding(paddingPx, 5, paddingPx, 5)

            val params = FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.scaleToDensity(30f, this).toInt()
            )
            params.setMargins(12, 12, 12, 12)
            bt.layoutParams = params

            binding.categoriesLayout.addView(bt)


            // Every button gets this listener, but onAddCategoryClick reacts only to the one
            // labelled "+".
            bt.setOnClickListener{view -> onAddCategoryClick(bt,this,view)}


        }
        // This call also fills the purchases row, because populateFollowingButtons ends by calling
        // populatePurchaseButtons.
        populateFollowingButtons()
    }

    /**
     * Matches on the visible label, so only the "+" button opens edit mode; clicks on named
     * categories do nothing.
     */
    private fun onAddCategoryClick(bt: Button, activity : ArticlesFavouritesActivity, v : View) {

        if(bt.text.toString() == "+"){

            activity.enterEditMode()
        }

    }

    /**
     * Runs after loadData(true), so the list has no "last" entry; a category named "Art" in any
     * letter case gets the primary background and all others get grey.
     */
    private fun populateEditCategories() {

        for (category in categories) {
            val bt = Button(this)
            if (category.name.equals("Art", ignoreCase = true)) {
                bt.background = ContextCompat.getDrawable(this, R.drawable.curved_primary)

                bt.text = category.name
                bt.maxLines = 1
                bt.textSize = 18f
            } else {
                bt.background = ContextCompat.getDrawable(this, R.drawable.curved_grey)
                bt.text = category.name
                bt.textSize = 14f
            }

            bt.maxLines = 1
            bt.textSize = 14f
            bt.setTextColor(Color.WHITE)

            val paddingPx = AppUtils.scaleToDensity(10f, this).toInt()
            bt.gravity = Gravity.CENTER
            bt.setPadding(paddingPx, 5, paddingPx, 5)

            val params = FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.scaleToDensity(30f, this).toInt()
            )
            params.setMargins(12, 12, 12, 12)

            bt.layoutParams = params
            binding.editCategoriesLayout.addView(bt)

            bt.setOnClickListener{view -> onEditCategoryClick(bt,this,view)}

        }
        populateFollowings()
    }

    /**
     * Switches layouts only when the label is exactly "last"; any other label leaves the screen
     * unchanged.
     */
    private fun onEditCategoryClick(bt: Button, activity : ArticlesFavouritesActivity, v : View) {

        if(bt.text.toString() == "last"){

            activity.binding.favouritesLayout.visibility = View.GONE
            activity.binding.editLayout.visibility = View.VISIBLE
        }

    }

    /**
     * Each purchase becomes a LinearLayout holding an inflated R.layout.temp whose topicName text
     * is the magazine name; inflating with a null parent means the size comes from the container's
     * FlowLayout params.
     */
    private fun populatePurchases() {
        for (purchase in purchases) {
            val params = FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                AppUtils.scaleToDensity(30f, this).toInt()
            )
            params.setMargins(5, 5, 5, 5)
            val container = LinearLayout(this)
            container.gravity = Gravity.CENTER
            container.background = ContextCompat.getDrawable(this, R.drawable.curved_primary)
            val inflater = layoutInflater
            val temp = inflater.inflate(R.layout.temp, null)
            val tv = temp.findViewById<TextView>(R.id.topicName)
            tv.text = purchase.magName
            tv.maxLines = 1
            tv.setTextColor(Color.WHITE)
            container.addView(temp)
            container.layoutParams = params
            binding.editPurchasesLayout.addView(container)
        }
    }

    /**
     * Fills the edit view's followings row the same way as purchases, then calls populatePurchases
     * so one call covers both rows.
     */
    private fun populateFollowings() {

        for (following in followings) {
            val params = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.scaleToDensity(30f, this).toInt())
            params.setMargins(5, 5, 5, 5)
            val container = LinearLayout(this)
            container.gravity = Gravity.CENTER
            container.background = ContextCompat.getDrawable(this, R.drawable.curved_primary)
            val inflater = layoutInflater
            val temp = inflater.inflate(R.layout.temp, null)
            val tv = temp.findViewById<TextView>(R.id.topicName)
            tv.text = following.NAME
            tv.maxLines = 1
            tv.setTextColor(Color.WHITE)
            container.addView(temp)
            container.layoutParams = params
            binding.editFollowingsLayout.addView(container)
        }
        populatePurchases()
    }

    private fun populatePurchaseButtons() {
        for (purchase in purchases) {
            val bt = Button(this)
            // This background is replaced a few lines down by curved_primary, which is the one
            // shown.
            bt.setBackgroundResource(R.drawable.search_border)
            bt.text = purchase.magName
            bt.maxLines = 1
            bt.textSize = 14f
            bt.setTextColor(Color.WHITE)

            bt.background = ContextCompat.getDrawable(this, R.drawable.curved_primary)

            val paddingPx = AppUtils.scaleToDensity(10f, this).toInt()
            bt.gravity = Gravity.CENTER
            bt.setPadding(paddingPx, 5, paddingPx, 5)

            val params = FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.scaleToDensity(30f, this).toInt()
            )
            params.setMargins(12, 12, 12, 12)
            bt.layoutParams = params
            binding.purchasesLayout.addView(bt)


            bt.setOnClickListener{view -> onPurchaseClick(bt,view)}
        }
    }

    private fun onPurchaseClick(bt: Button, v : View) {

        val magName = bt.text.toString()
    }

    private fun populateFollowingButtons() {

        for (following in followings) {
            val bt = Button(this)
            // As with purchases, the search_border background is overwritten by curved_primary
            // below.
            bt.setBackgroundResource(R.drawable.search_border)
            bt.text = following.NAME
            bt.maxLines = 1
            bt.textSize = 14f
            bt.setTextColor(Color.WHITE)

            bt.background = ContextCompat.getDrawable(this, R.drawable.curved_primary)

            val paddingPx = AppUtils.scaleToDensity(10f, this).toInt()
            bt.gravity = Gravity.CENTER
            bt.setPadding(paddingPx, 5, paddingPx, 5)

            val params = FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.scaleToDensity(30f, this).toInt()
            )
            params.setMargins(12, 12, 12, 12)
            bt.layoutParams = params
            binding.followingsLayout.addView(bt)


            bt.setOnClickListener{view -> onFollowingClick(bt,view)}
        }
        // Chained here so populateCategories fills all three favourites rows with one call.
        populatePurchaseButtons()
    }

    private fun onFollowingClick(bt: Button, v : View) {

        val PublisherName = bt.text.toString()
    }

    /**
     * Entered from the edit button or the "+" button.
     */
    private fun enterEditMode() {
        binding.titleText.text = "EDIT YOUR FAVORITES"
        binding.editButton.visibility = View.GONE

        // Clears all six containers before repopulating; without it the edit rows would gain a
        // second copy of every item each time edit mode opens. Reloading with forEdit true drops
        // the "last" entry.
        reloadData(true)

        binding.favouritesLayout.visibility = View.GONE
        binding.editLayout.visibility = View.VISIBLE

        // Builds the categories, then through the chain the followings and purchases, into the
        // edit layout.
        populateEditCategories()
        binding.editLayout.startAnimation(slideInAnimation)
    }

    private fun onEditClick( activity : ArticlesFavouritesActivity, v : View) {
        activity.enterEditMode()
    }

    private fun onBackClick(activity: ArticlesFavouritesActivity, v : View) {
        activity.onBackPressed()
    }

    /**
     * Example: if getCategories("1") returns [News, Art] and forEdit is false, the list becomes
     * [News, Art, last], drawn as News, Art and "+". userDetails may be null, in which case null
     * uuID and ageRating values are passed on to the database calls.
     */
    private fun loadData(forEdit: Boolean) {
        userDetails = dbHelper!!.getUserDetails()
        categories = dbHelper!!.getCategories("1")

        // the trailing "last" entry is shown as the "+" button outside edit mode
        if (!forEdit) {
            val category = Category()
            category.name = "last"
            categories.add(category)
        }
        // The database returns plain names; each is wrapped in a new Followings whose NAME holds
        // it.
        followings = dbHelper!!.getFollowingNames(userDetails?.uuID).mapTo(ArrayList()) { Followings().apply { NAME = it } }
        purchases = dbHelper!!.getPurchases(userDetails?.ageRating, "")
    }

    /**
     * Empties the favourites and edit containers alike so that whichever view is rebuilt next
     * starts empty.
     */
    private fun reloadData(forEdit: Boolean) {
        binding.categoriesLayout.removeAllViews()
        binding.followingsLayout.removeAllViews()
        binding.purchasesLayout.removeAllViews()
        binding.editCategoriesLayout.removeAllViews()
        binding.editFollowingsLayout.removeAllViews()
        binding.editPurchasesLayout.removeAllViews()
        loadData(forEdit)
    }


    /**
     * While the edit layout is visible, back restores the title and edit button, reloads with the
     * "last" entry and rebuilds the favourites rows; otherwise it falls through to the default
     * behaviour.
     */
    override fun onBackPressed() {
        if (binding.editLayout.visibility == View.VISIBLE) {

            binding.titleText.text = "YOUR FAVORITES"
            binding.editButton.visibility = View.VISIBLE

            reloadData(false)

            binding.editLayout.visibility = View.GONE
            binding.favouritesLayout.visibility = View.VISIBLE

            populateCategories()
            // Plays on the favourites layout that is now visible, mirroring the slide-in used when
            // opening edit mode.
            binding.favouritesLayout.startAnimation(slideOutAnimation)

        } else super.onBackPressed()
    }

    override fun onDestroy() {
        // Closes the database and drops the helper, so a later initialization would create and
        // open a new one.
        dbHelper?.getDatabase()?.close()
        dbHelper = null
        super.onDestroy()
    }

}
