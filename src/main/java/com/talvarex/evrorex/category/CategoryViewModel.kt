/*
 * Holds the category screen state in one LiveData of CategoryState and swaps in a new copy on
 * every change. At construction a one second timer clears the loading flag. updateFromDb fills the
 * full list from the database. loadCategories builds the top list from a JSON history kept in
 * UserPrefs, topping it up from the database when fewer than ten entries are stored. cacheCategory
 * keeps that history in most-recent-last order, so loadCategories reverses it to put the newest
 * first.
 */
package com.talvarex.evrorex.category

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talvarex.evrorex.models.Category
import com.talvarex.evrorex.utils.UserPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.database.MagazineDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryViewModel : ViewModel() {

    /**
     * Starts with showLoading true and both lists null until the timer or a load replaces the
     * snapshot.
     */
    private val categories = MutableLiveData(CategoryState())

    init {
       // viewModelScope runs on the main dispatcher and is cancelled when the view model is
       // cleared, so the flag is not cleared if the view model goes away within the second.
       viewModelScope.launch {
          delay(1000)
          categories.value = categories.value?.copy(showLoading = false)
       }
    }

    fun updateFromDb(db: MagazineDatabase) {
      // The value is assigned directly, so this must be called on the main thread, and the
      // database query also runs on that thread.
      categories.value = categories.value?.copy(categories = db.getCategories("1"))
    }

    fun getCategories(): LiveData<CategoryState> {
        return categories
    }

    suspend fun loadCategories(context: Context, db: MagazineDatabase) {
        // The preference read, the JSON parsing and the database work run on the IO pool, and the
        // block's last expression, the combined list, becomes storedCategories.
        val storedCategories = withContext(Dispatchers.IO) {

            val gson = Gson()
            val cachedCategories: MutableList<Category> = ArrayList()
            val categoryIds = UserPrefs.getInstance(context)?.catIds
            if (!categoryIds?.equals("")!!) {
                cachedCategories.clear()
                cachedCategories.addAll(
                    gson.fromJson(categoryIds, CategoryListToken().type)
                )
            }

            // Fewer than ten cached categories: fill up from the database
            if (cachedCategories.isEmpty() || cachedCategories.size < 10) {
                val categories = db.getCategories("1")
                if (!categories.isNullOrEmpty()) {
                    val topCategories = categories?.filter { it.is_fav.toInt() > 0 }?.sortedWith(FavoriteComparator())
                    val topCategory = topCategories?.requireNoNulls()?.chunked(10)?.firstOrNull()
                    topCategory?.asReversed()

                    // Each database category goes through cacheCategory in list order, so
                    // afterwards the stored history ends with the last ten database categories in
                    // that order.
                    categories?.forEach { category ->
                        cacheCategory(category, context)
                    }
                    // The result is the previously cached entries followed by the whole database
                    // list.
                    cachedCategories.addAll(categories)
                }
            }

            cachedCategories
        }

        if (storedCategories.isEmpty()) {
            // An empty result is published as an empty top list and the method returns early,
            // because chunked(10)[0] below throws on an empty list.
            categories.value = categories.value?.copy(topCategories = storedCategories)
            return
        }
        // Reversing puts the most recently cached entries first: stored [A, B, C] gives [C, B, A],
        // and 25 entries give the last ten in reverse order.
        val topCategories = storedCategories.reversed().chunked(10)[0]
        categories.value = categories.value?.copy(topCategories = topCategories)
    }

    // Keeps at most ten categories in preferences, the given one moved to the end
    fun cacheCategory(category: Category, context: Context) {
        val gson = Gson()
        val cachedValues = ArrayList<Category>()
        val categoryIds = UserPrefs.getInstance(context).catIds
        if (!categoryIds.equals("", ignoreCase = true)) {
            val cacheCategories: List<Category> = gson.fromJson(categoryIds, CategoryCacheToken().type)
            cachedValues.addAll(cacheCategories)
        }

        // The ids are in the same order as cachedValues, so indexOf gives the position of the
        // entry to move.
        val cachedIds = cachedValues.map { value -> value.category_id }
        if (cachedIds.contains(category.category_id)) {
            cachedValues.removeAt(cachedIds.indexOf(category.category_id))
            cachedValues.add(category)
        } else {
            cachedValues.add(category)
        }

        // Only the oldest entry at index 0 is dropped: with ten stored and a new id the list grows
        // to 11 and shrinks back to 10.
        if (cachedValues.size > 10) {
            cachedValues.removeAt(0)
        }

        val json = gson.toJson(cachedValues)
        UserPrefs.getInstance(context).setCatIds(json)
    }

    /**
     * Subclassing TypeToken keeps the generic list type at runtime, so Gson builds Category
     * objects rather than untyped maps.
     */
    private class CategoryListToken : TypeToken<ArrayList<Category?>?>()
    private class CategoryCacheToken : TypeToken<List<Category>?>()

    private class FavoriteComparator: Comparator<Category> {
        /**
         * Orders by is_fav as an integer, ascending, and asserts that both arguments are non-null.
         */
        override fun compare(o1: Category?, o2: Category?): Int {
            return compareValues(o1!!.is_fav.toInt(), o2!!.is_fav.toInt())
        }
    }
}
