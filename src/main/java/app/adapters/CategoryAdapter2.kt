/*
 * Shows categories as image tiles with names and handles taps on them. On a tap it records an
 * analytics event, adds the category to a recent list kept in user preferences, and opens
 * MagazineCategoryDetailActivity for a result. onCreateViewHolder picks the Glide options from the
 * night-mode setting, and onBindViewHolder then loads each image with those options. The recent
 * list is stored as a Gson JSON array, which is read, extended, deduplicated and written back on
 * every tap.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import app.binding.CategoriesListBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.MagazineCategoryDetailActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.Category
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.MImageView
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CategoryAdapter2(
    private val context: Context,
    private val categories: ArrayList<Category>,
    private val subCategoryMode: Boolean
) : RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder>() {

    /**
     * Reassigned in every onCreateViewHolder call and read in onBindViewHolder, which always runs
     * after a holder is created, so it is set before Glide uses it. A change of night mode applies
     * only once another holder is created.
     */
    private lateinit var requestOptions: RequestOptions
    private var screenTitle = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // Glide request options based on Night Mode
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // The two branches differ only in the placeholder colour. SIZE_ORIGINAL together with
            // dontTransform loads each image at its own pixel size, with no transforms applied.
            requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.place_holder_night)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .dontAnimate().dontTransform()
        } else {
            requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.place_holder_grey)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .dontAnimate().dontTransform()
        }

        val binding = CategoriesListBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CategoryViewHolder(context, binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]

        // Load image
        Glide.with(context)
            .load(category.image)
            .apply(requestOptions)
            .into(holder.image)

        // Category name
        holder.title.text = category.name

        // Click listener
        holder.container.setOnClickListener { view ->
            if (subCategoryMode) {
                // Both branches send the same event, except that sub-category mode adds an "S - "
                // marker. For example, the name Sports gives "CLP - S - Sports" instead of "CLP -
                // Sports".
                val map = hashMapOf<String, String>()
                map["OS"] = "Android"
                map["Landing Page"] = "Category Page"
                map["Engagement"] = "CLP - S - ${categories[position].name}"
                map["Page"] = "Category Listing Page"
                AppUtils.trackEngagement(context, map)
            } else {
                val map = hashMapOf<String, String>()
                map["OS"] = "Android"
                map["Landing Page"] = "Category Page"
                map["Engagement"] = "CLP - ${categories[position].name}"
                map["Page"] = "Category Listing Page"
                AppUtils.trackEngagement(context, map)
            }
            // The recent list is updated before the launch. The intent carries the full category
            // list along with the tapped index and name.
            saveRecentCategory(categories[position])
            (context as Activity).startActivityForResult(
                Intent(context, MagazineCategoryDetailActivity::class.java)
                    .putExtra("position", position)
                    .putExtra("categoryname", categories[position].name)
                    .putExtra("categorymodel", categories)
                    .putExtra("flag", 0), 655
            )
        }
    }

    /**
     * This named subclass keeps the generic List<Category> type, so Gson can rebuild Category
     * objects instead of untyped maps.
     */
    private class CategoryListTypeToken : TypeToken<List<Category>>()

    /**
     * Reads the stored list and appends the category. Gson builds an ArrayList for a List type, so
     * add works on the parsed result. This method only ever adds entries.
     */
    private fun saveRecentCategory(category: Category) {
        var recentList: MutableList<Category> = mutableListOf()
        val categoryObject = Gson()
        val recentIds = UserPrefs.getInstance(context).getCatIds()
        if (!recentIds.equals("", ignoreCase = true)) {
            recentList = categoryObject.fromJson(recentIds, CategoryListTypeToken().type)
        }

        recentList.add(category)

        // Remove duplicates
        val tempList = ArrayList<Category>()
        /**
         * The first occurrence wins, so tapping a category that is already saved leaves it where
         * it was. For example, stored [A, B] plus A stays [A, B]. Two entries count as the same
         * when their category_id matches or when they are equal.
         */
        for (c in recentList) {
            if (tempList.any { it.category_id == c.category_id || it == c }) continue
            tempList.add(c)
        }

        val json = categoryObject.toJson(tempList)
        UserPrefs.getInstance(context).setCatIds(json)
    }

    override fun getItemCount(): Int = categories.size

    class CategoryViewHolder(
        context: Context,
        private val binding: CategoriesListBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        val image: MImageView = binding.popularCatImage
        private val icon: ImageView = binding.articleImage
        val title: EvrorexTextViewHindSemiBold = binding.popularCatTitle
        val container: RelativeLayout = binding.itemRoot

        init {
            // A grid of two columns is sized as if it had three. For example, on a 1080-pixel-wide
            // screen both 2 and 3 columns give image heights of 360 pixels.
            val columns = AppUtils.getGridColumnCount(context)
            val columnCount = if (columns == 2) columns + 1 else columns

            image.layoutParams.height = context.resources.displayMetrics.widthPixels / columnCount
            image.requestLayout()

            icon.layoutParams.height = context.resources.displayMetrics.widthPixels / columnCount
            icon.requestLayout()
        }
    }

    /**
     * Refills the same list object the adapter was built with, so the caller's list changes too.
     * Passing that same list would clear it before the copy, leaving no items.
     */
    fun updateCategories(current: ArrayList<Category>) {
        categories.clear()
        categories.addAll(current)
        notifyDataSetChanged()
    }
}
