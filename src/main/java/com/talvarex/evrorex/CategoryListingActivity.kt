/*
 * Shows one of three pickers chosen by the "isFrom" extra: "1" lists languages, "2" lists
 * translation languages, and any other value shows a grid of categories. In language mode the list
 * comes from the network on first use and from MagazineDatabase after that, while translation mode
 * waits for StoriesLanguagesTask to return results through onLanguagesLoaded. Both language modes
 * then share setupSearchView, onQueryTextChange and filterLanguages, which read the full lists
 * kept in `languages` and `newsLanguages` and push filtered copies into the adapter. A chosen
 * translation language is returned as the activity result and also stored at the front of the
 * recent "Languages" list in UserPrefs.
 */
package com.talvarex.evrorex

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.CategoryAdapter2
import app.adapters.LanguageAdapter
import app.binding.CategoryListingBinding
import app.database.MagazineDatabase
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.Category
import com.talvarex.evrorex.models.GetLanguages
import com.talvarex.evrorex.models.NewsLanguageModel
import com.talvarex.evrorex.task.StoriesLanguagesTask
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.languageCode as appLanguageCode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Collections
import java.util.Locale

/**
 * Acts as its own search listener, language-task callback and language-selection listener, so the
 * adapters and StoriesLanguagesTask report back through the overrides below.
 */
class CategoryListingActivity : AppCompatActivity(), SearchView.OnQueryTextListener, StoriesLanguagesTask.LanguagesCallback, LanguageAdapter.LanguageSelectionListener {
    private lateinit var binding:CategoryListingBinding
    private var repository:MagazineDatabase? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var categories = ArrayList<Category>()
    private var languages = ArrayList<GetLanguages>()
    private var newsLanguages = ArrayList<NewsLanguageModel>()

    private lateinit var categoryListingAdapter: CategoryAdapter2
    private lateinit var languageListingAdapter: LanguageAdapter
    private var savedCategoryAdapter:CategoryAdapter2? = null
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Holds the "isFrom" extra and is compared with "1" throughout to pick the language branch;
     * any other value takes the translation branch in the search and filter methods.
     */
    private var origin = "0"
    private var languageCode = "en"
    private var screenType = ""
    /**
     * Reads the saved categories as JSON from UserPrefs.catIds and returns them newest-first. An
     * empty string gives an empty list, and a null string passes to Gson, which returns null.
     * Example: stored [A, B, C] comes back as [C, B, A].
     */
    private fun loadSavedCategories(): ArrayList<Category>? {
        var cat: ArrayList<Category>? = null
        val categories: MutableList<Category>
        val store = UserPrefs.getInstance(this)
        val gson = Gson()
        cat = ArrayList()
        val json: String? = store.catIds
        if (!json.equals("", ignoreCase = true)) {
            val type: Type = object : TypeToken<ArrayList<Category>>() {}.type
            categories = cat!!
            categories.clear()
            cat = gson.fromJson(json, type)
        }
        // Reversal is in place, so every call parses a fresh list and callers never share one.
        if (cat != null && cat.size > 0) cat!!.reverse()
        return cat
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenType = resources.getString(R.string.screen_type)
        if (screenType == "1") requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding = CategoryListingBinding.inflate(layoutInflater)
        UserPrefs.getInstance(this).eventSection = AppConstants.CATEGORY_LISTING
        setContentView(binding.root)
        origin = intent.getStringExtra("isFrom")?:""
        languageCode = appLanguageCode?:"en"
        repository = MagazineDatabase(this)
        // The database queries below need an open connection, so open it only when it is not
        // already open.
        if(!repository!!.database.isOpen)
            repository!!.openDatabase()
        if(origin=="1") {
            val data = HashMap<String,String>()
            data.put("OS", "Android")
            data.put("Page","Language Page")
            AppUtils.trackPageView(this,data)
            binding.layoutSelectedCat.visibility = View.GONE
            binding.txtTitle.text = "Languages"
            // The "first" flag stays 0 until showLanguages runs after a successful fetch, so a
            // failed or empty download is simply retried on the next visit.
            val first = UserPrefs.getInstance(this).getIntWithDefault("first",0)
            if(first==0){
                fetchLanguages()
            }else{
                languages = repository!!.getLanguages()
                linearLayoutManager = LinearLayoutManager(this)
                binding.languagesRecyclerview.layoutManager = linearLayoutManager
                // The adapter gets its own copy, so `languages` keeps the full set that the search
                // code restores and filters.
                var languageCollection  = ArrayList<GetLanguages>()
                languageCollection.addAll(languages)
                languageListingAdapter = LanguageAdapter(this, languageCollection, newsLanguages, this)
                binding.languagesRecyclerview.adapter = languageListingAdapter
                binding.categoriesRecyclerview.visibility = View.GONE
                binding.languagesRecyclerview.visibility = View.VISIBLE
                binding.searchLayout.visibility = View.VISIBLE
                setupSearchView()
            }
        }else if(origin=="2"){
            val data = HashMap<String,String>()
            data.put("OS", "Android")
            data.put("Page","Translation Language Page")
            AppUtils.trackPageView(this,data)
            binding.layoutSelectedCat.visibility = View.GONE
            binding.txtTitle.setText(getString(R.string.select_a_language_for_translation))
            // This activity is passed as the task's LanguagesCallback, so the translation list is
            // built later in onLanguagesLoaded.
            StoriesLanguagesTask(this@CategoryListingActivity, this, true)
        }else {
            // Category mode has no search box, and blocking descendant focus stops any child view
            // from taking focus there.
            binding.parentListing.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            val data = HashMap<String,String>()
            data.put("OS", "Android")
            data.put("Page","Category Listing Page")
            AppUtils.trackPageView(this,data)
            binding.txtTitle.text = "Categories"
            var column = AppUtils.getGridColumnCount(this@CategoryListingActivity)
            // A column count of 2 is raised to 3, and any other count is used as it is. Example:
            // getGridColumnCount returning 2 gives a three-column grid, and 4 stays 4.
            if (column == 2)
                column += 1
            gridLayoutManager = GridLayoutManager(this, column)
            binding.categoriesRecyclerview.layoutManager = gridLayoutManager
            categories = repository!!.getCategories("1")
            categoryListingAdapter = CategoryAdapter2(this, categories, false)
            binding.categoriesRecyclerview.adapter = categoryListingAdapter
            binding.languagesRecyclerview.visibility = View.GONE
            binding.searchLayout.visibility = View.GONE
            binding.categoriesRecyclerview.visibility = View.VISIBLE

            // The saved-categories strip is shown only when at least one category was saved, and
            // it uses the same column count as the main grid.
            if (loadSavedCategories() != null && loadSavedCategories()!!.size > 0) {
                binding.categoriesSelectedRecyclerview.layoutManager = GridLayoutManager(this, column)
                savedCategoryAdapter = CategoryAdapter2(this, loadSavedCategories()!!, true)
                binding.categoriesSelectedRecyclerview.adapter = savedCategoryAdapter
                binding.categoriesSelectedRecyclerview.visibility = View.VISIBLE
                binding.layoutSelectedCat.visibility = View.VISIBLE
            } else {
                binding.layoutSelectedCat.visibility = View.GONE
            }
        }
        // The soft keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        binding.layoutBack.setOnClickListener { v ->
            val imm: InputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            finish()
        }
    }

    private fun fetchLanguages(){
       // Runs the language request off the main thread and hands the result to onPostExecute on
       // completion.
       object:CoroutineAsyncTask<Void,Void,ArrayList<GetLanguages>?>("getLanguage") {
            override fun doInBackground(vararg params: Void?): ArrayList<GetLanguages>? {
                try {
                    var response = ApiServiceFactory.evrorexMagServices().getLanguage().execute().body()
                    if (response != null && response.size > 0) {
                        // Sorting uses GetLanguages' own natural ordering, so the database and the
                        // list receive the same order.
                        Collections.sort(response)
                        // The sorted list is cached in the database, which is where onCreate reads
                        // it once the "first" flag is set.
                        repository!!.saveLanguages(response)
                        return response as ArrayList<GetLanguages>
                    }
                }catch (e:Exception){
                    // Any network or parsing failure ends with a null return, and a null or empty
                    // body also returns null, so nothing is shown and the flag stays 0.
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(result:ArrayList<GetLanguages>?) {
                super.onPostExecute(result)
                if (result != null)
                    showLanguages(result)
            }
        }.execute()
    }
    /**
     * Marks languages as fetched, appends the response to `languages`, and switches the screen
     * from categories to the searchable language list.
     */
    private fun showLanguages(response: ArrayList<GetLanguages>?) {
        UserPrefs.getInstance(this).putInt("first",1)
        linearLayoutManager = LinearLayoutManager(this)
        if(response!=null) {
            languages.addAll(response)
        }
        binding.languagesRecyclerview.layoutManager = linearLayoutManager
        var languageCollection  = ArrayList<GetLanguages>()
        languageCollection.addAll(languages)
        languageListingAdapter = LanguageAdapter(this, languageCollection, newsLanguages, this)
        binding.languagesRecyclerview.adapter = languageListingAdapter
        binding.categoriesRecyclerview.visibility = View.GONE
        binding.layoutSelectedCat.visibility = View.GONE
        binding.languagesRecyclerview.visibility = View.VISIBLE
        binding.searchLayout.visibility = View.VISIBLE
        setupSearchView()
    }

    /**
     * Configures the SearchView shared by both language modes. The query listener is this
     * activity, and the hint text depends on whether the page lists languages or translation
     * languages.
     */
    private fun setupSearchView() {
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        binding.categorySearchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        binding.categorySearchView.setIconifiedByDefault(false)
        binding.categorySearchView.setOnQueryTextListener(this)
        binding.categorySearchView.isSubmitButtonEnabled = false
        binding.categorySearchView.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
        binding.categorySearchView.isFocusable = false
        binding.categorySearchView.isIconified = false
        val searchEditText:EditText =  binding.categorySearchView.findViewById<View>(R.id.search_src_text) as EditText
        searchEditText.typeface = Typeface.createFromAsset(assets, "Hind-Light.ttf")
        // The text direction follows the device's default locale, so right-to-left locales type
        // right-to-left.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            searchEditText.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            searchEditText.textDirection = View.TEXT_DIRECTION_LTR
        }
        val closeButton = binding.categorySearchView.findViewById<View>(R.id.search_close_btn) as ImageView
        // PorterDuff SRC_ATOP tints only the opaque pixels of the close icon.
        closeButton.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP)
        // Cursor drawable can only be set through the hidden TextView field
        try {
            val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            mCursorDrawableRes.isAccessible = true
            // If the field is missing or inaccessible on the running platform, the exception is
            // printed and the default cursor stays.
            mCursorDrawableRes[searchEditText] = R.drawable.grey_cursor
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        searchEditText.hint = getString(if (origin.equals("1")) R.string.search_language else R.string.search_trans_language)
        searchEditText.setHintTextColor(resources.getColor(R.color.colorHalfTransparent))
        // Text colour follows the app-wide night-mode setting rather than the current
        // configuration.
        if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES)
            searchEditText.setTextColor(getResources().getColor(R.color.white87))
        else
            searchEditText.setTextColor(getResources().getColor(R.color.black))
        searchEditText.textSize = 14f
        searchEditText.isCursorVisible = true
        searchEditText.setPadding(0,0,0,0)
        // Focus is cleared last, so the field starts unfocused even though it is expanded.
        binding.categorySearchView.clearFocus()
    }
    /**
     * A non-empty query filters, while an empty one restores the full list for the current mode.
     * Only translation mode toggles the no-result view, because only its filter ever shows it.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        if(newText!=null &&newText!!.isNotEmpty()) {
            filterLanguages(newText!!)
        }else{
            if(origin=="1"){
                languageListingAdapter.setLanguages(languages)
            }else{
                binding.noResult.visibility = View.GONE
                binding.languagesRecyclerview.visibility = View.VISIBLE
                languageListingAdapter.setTransLanguages(newsLanguages)
            }
        }
        return true
    }

    /**
     * Returning false leaves submit handling to the SearchView's default action, since filtering
     * already happens as the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Returns the chosen code and display name to the caller, then moves that code to the front of
     * the saved recent list. Example: recent [fr, de], choose de, gives [de, fr]. Choosing es
     * instead gives [es, fr, de].
     */
    override fun onTransLanguageSelected(newsLanguageModel: NewsLanguageModel) {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
        val res = Intent()
        res.putExtra("lang_code", newsLanguageModel.lang_code)
        res.putExtra("lang_name", newsLanguageModel.display_name)
        setResult(RESULT_OK, res)
        @Suppress("UNCHECKED_CAST")
        var language: ArrayList<String> = UserPrefs.getInstance(this).getLanguageList("Languages")!! as ArrayList<String>
        if (language.contains(newsLanguageModel.lang_code)) {
            language.remove(newsLanguageModel.lang_code)
        }
        language.add(0, newsLanguageModel.lang_code)
        UserPrefs.getInstance(this).putList("Languages", language)
        finish()
    }

    /**
     * Receives the translation languages, orders them so recent choices come first with the
     * current app language ahead of all, and shows them with the current language marked selected.
     */
    override fun onLanguagesLoaded(aryLang: ArrayList<*>) {
        @Suppress("UNCHECKED_CAST")
        val newsLanguageModels = aryLang as ArrayList<NewsLanguageModel>
        linearLayoutManager = LinearLayoutManager(this)
        newsLanguages.addAll(newsLanguageModels)
        // Recently chosen languages move to the front, then the current language goes first
        UserPrefs.getInstance(this).getLanguageList("Languages")!!.forEachIndexed { index, code ->
            newsLanguages.forEachIndexed { position, model ->
                if ((code as String).equals(model.lang_code, ignoreCase = true)) {
                    // Each recent code at index i is swapped into slot i. Example: recent [de, fr]
                    // with list [en, fr, de, es] gives [de, fr, en, es] after de, and fr is
                    // already at index 1. A swap only sets elements, so it is allowed during
                    // forEachIndexed.
                    Collections.swap(newsLanguages, position, index)
                }
            }
        }
        // Continuing the example with languageCode "en", the list becomes [en, de, fr, es].
        for (model in newsLanguages) {
            if (model.lang_code.equals(languageCode, ignoreCase = true)) {
                newsLanguages.remove(model)
                newsLanguages.add(0, model)
                // The break is required because remove and add change the list's structure, and
                // the for-loop iterator would throw if iteration went on.
                break
            }
        }
        binding.languagesRecyclerview.layoutManager = linearLayoutManager
        val transCollection = ArrayList<NewsLanguageModel>()
        transCollection.addAll(newsLanguages)
        // `languages` is passed as it stands; this branch never fills it, so it is empty unless
        // something else has.
        languageListingAdapter = LanguageAdapter(this, languages, transCollection, this)
        languageListingAdapter.setSelectedCode(languageCode)
        binding.languagesRecyclerview.adapter = languageListingAdapter
        binding.categoriesRecyclerview.visibility = View.GONE
        binding.layoutSelectedCat.visibility = View.GONE
        binding.languagesRecyclerview.visibility = View.VISIBLE
        binding.searchLayout.visibility = View.VISIBLE
        setupSearchView()
    }

    /**
     * Keeps entries whose name contains the query, ignoring case, and matches `_lang` in language
     * mode and `display_name` in translation mode. Example: "SP" matches "Spanish".
     */
    fun filterLanguages(query: String?) {
        if(origin=="1") {
            val langFiltered = ArrayList<GetLanguages>()
            for (lang in languages) {
                val text = lang._lang
                if (text.contains(query!!, ignoreCase = true)) {
                    langFiltered.add(lang)
                }
            }
            // With no matches in language mode, the adapter keeps its current list and no
            // empty-state view is shown.
            if (langFiltered.size != 0)
                languageListingAdapter.setLanguages(langFiltered)
        }else{
           val transFiltered = ArrayList<NewsLanguageModel>()
            for(lang in newsLanguages){
                val text = lang.display_name
                if (text.contains(query!!, ignoreCase = true)) {
                    transFiltered.add(lang)
                }
            }
            // In translation mode, zero matches swap the list for the no-result view, and the
            // empty list is still passed to the adapter.
            if(transFiltered.size==0){
                binding.noResult.visibility = View.VISIBLE
                binding.languagesRecyclerview.visibility = View.GONE
            }else{
                binding.noResult.visibility = View.GONE
                binding.languagesRecyclerview.visibility = View.VISIBLE
            }
            languageListingAdapter.setTransLanguages(transFiltered)
        }
    }


    /**
     * Refreshes the saved-categories strip on every returning result, whatever the request or
     * result code, because the saved list may have changed on the other screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (loadSavedCategories() != null && loadSavedCategories()!!.size > 0) {
            if(savedCategoryAdapter==null) {
                savedCategoryAdapter = CategoryAdapter2(this, loadSavedCategories()!!, true)
                // When the strip is first created here, it uses a fixed three columns rather than
                // the count computed in onCreate.
                binding.categoriesSelectedRecyclerview.layoutManager = GridLayoutManager(
                    this,
                    3
                )
                binding.categoriesSelectedRecyclerview.adapter = savedCategoryAdapter
                binding.categoriesSelectedRecyclerview.visibility = View.VISIBLE
                binding.layoutSelectedCat.visibility = View.VISIBLE
            }else{
                // When the strip already exists, the existing adapter is given the newly read list
                // instead of a new adapter being built.
                savedCategoryAdapter!!.updateCategories(loadSavedCategories()!!)
            }
        }else{
            binding.layoutSelectedCat.visibility = View.GONE
        }
    }
}
