/*
 * Shows a searchable list of languages loaded from MagazineDatabase, with an extra "All" entry
 * inserted at the top, and reports the chosen languages to the host activity through
 * FilterResultListener. onAttach binds the listener, and onCreate opens the database and reads the
 * stored "store_language" string. onViewCreated then styles the search field and builds the list,
 * and that string decides which rows start selected. Adapter callbacks arrive in
 * onLanguageChanged, which keeps selectedLanguages and selectedCount in step and reports again; an
 * empty list is reported whenever "All" is the choice. Typing in the search field narrows the
 * adapter's list by a lowercase substring match.
 */
package com.talvarex.evrorex.filter_global

import callback.FilterResultListener
import android.app.SearchManager
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FragmentFilterLangBinding
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.GetLanguages
import com.talvarex.evrorex.utils.UserPrefs
import java.lang.reflect.Field
import java.util.Locale

class LanguageFilterFragment : Fragment(), FilterLangAdapter.FilterLangListener,
		SearchView.OnQueryTextListener {

	private var param1: String? = null
	private var param2: String? = null
	private lateinit var evrorexDBHelper: MagazineDatabase
	private var adapter: FilterLangAdapter? = null
	/**
	 * Full list including the "All" entry; the search filters it and an empty query restores it.
	 */
	private val allLanguages: ArrayList<GetLanguages> = ArrayList()
	private var listener: FilterResultListener? = null
	private var storeLanguage = ""
	private var selectedCount = 0
	/**
	 * Running selection reported to the listener; collectSelected keeps the "All" entry out of it.
	 */
	private var selectedLanguages: ArrayList<GetLanguages> = ArrayList()


	private var _binding: FragmentFilterLangBinding? = null
	/**
	 * Valid only between onCreateView and onDestroyView; any access outside that window throws.
	 */
	private val binding get() = _binding!!

	/**
	 * The query arrives already lowercased from onQueryTextChange, so only the names need
	 * lowercasing. For example, "al" matches the inserted entry, whose name is "all". When nothing
	 * matches, the adapter keeps whatever list it showed last.
	 */
	private fun filterLanguages(query: String) {
		val originalLangs = ArrayList<GetLanguages>()

		for (item in allLanguages) {
			val lang = item.get_lang().lowercase()

			if (lang.contains(query)) {
				originalLangs.add(item)
			}
		}

		if (originalLangs.size != 0) {
			adapter?.setLangList(originalLangs)
		}
	}

	companion object {

		fun newInstance(param1: String, param2: String) =
			LanguageFilterFragment().apply {
				arguments = Bundle().apply {
					putString("param1", param1)
					putString("param2", param2)
				}
			}
	}


	private fun populateLanguages() {
		val langList: java.util.ArrayList<GetLanguages> = this.evrorexDBHelper.getLanguages()
		val langAll = GetLanguages()
		langAll.setDisplay_name("All")
		langAll.setLang("all")
		langAll.set_lang("all")
		langAll.setLang_code("all")
		// The synthetic entry always sits at index 0, which the selection checks below rely on.
		langList.add(0, langAll)
		// Compared ignoring case; an empty string or the "mag_lang='All'" default both count as
		// "All".
		if (storeLanguage.equals("",true) ||
			storeLanguage.equals("mag_lang='All'",true) ||
			storeLanguage.equals("All",true)) {
			langList[0].setSelected(true)
		} else {
			for (language: GetLanguages in langList) {
				// Selection is by substring: any language whose code appears anywhere inside the
				// stored string is preselected.
				if (language.getLang_code() != null && storeLanguage.contains(language.getLang_code())) {
					language.setSelected(true)
				}
			}
		}


		// allLanguages and selectedLangs hold the same GetLanguages objects, so selection flags
		// set on one are seen through the other.
		var selectedLangs = ArrayList<GetLanguages>(langList)
		allLanguages.clear()
		allLanguages.addAll(selectedLangs)
		// Stays null when the fragment has no activity, and every later adapter?. call then does
		// nothing.
		adapter = activity?.let {
				FilterLangAdapter(this, it, selectedLangs)
		}
		adapter?.setSelectedLangs(allLanguages)

		// With "All" selected an empty list is reported and selectedCount is left as it was.
		if (langList[0].isSelected()) {
			listener?.onLanguagesSelected(ArrayList<GetLanguages>())
		} else {
			selectedLanguages = collectSelected(selectedLangs)
			selectedCount = selectedLanguages.size
			listener?.onLanguagesSelected(selectedLanguages)

		}
		val linearLayoutManager = LinearLayoutManager(activity)
		binding.languagesList.layoutManager = linearLayoutManager
		binding.languagesList.adapter = adapter

		this.adapter?.setSelectionLimit(selectedCount)
	}

	/**
	 * Keeps the selected items whose code is not "All", ignoring case, so the inserted entry (code
	 * "all") never appears in the result.
	 */
	private fun collectSelected(selectedLangs: ArrayList<GetLanguages>) : ArrayList<GetLanguages> {
		var selectedItems : ArrayList<GetLanguages> = ArrayList()
		for (item in selectedLangs) {
			if (item.isSelected()) {
				if(!item.getLang_code().equals("All",true)){
					Log.v(
						"FilterActivity",
						"Lang : " + item.getDisplay_name()
					)
					selectedItems.add(item)
				}
			}
		}
		return selectedItems
	}



	/**
	 * Needs the binding and an attached activity; activity!! throws when the fragment is detached.
	 */
	private fun setupSearchView() {
		val searchManager =
			activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
		val searchView: SearchView = binding.languageSearchView
		searchView.setSearchableInfo(
			searchManager.getSearchableInfo(
				activity!!.getComponentName()
			)
		)
		binding.languageSearchView.setIconifiedByDefault(false)
		binding.languageSearchView.setOnQueryTextListener(this)
		binding.languageSearchView.isSubmitButtonEnabled = false
		binding.languageSearchView.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
		binding.languageSearchView.isFocusable = true
		binding.languageSearchView.isIconified = false
		// search_src_text is the EditText inside the appcompat SearchView; the styling below is
		// applied to it.
		val searchText =
			binding.languageSearchView.findViewById<View>(R.id.search_src_text) as EditText
		val myCustomFont = Typeface.createFromAsset(activity!!.assets, "Hind-Light.ttf")
		searchText.typeface = myCustomFont
		// Text direction follows the device's default locale, not the text being typed.
		if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
			searchText.textDirection = View.TEXT_DIRECTION_RTL
		} else {
			searchText.textDirection = View.TEXT_DIRECTION_LTR
		}
		binding.languageSearchView.findViewById<ImageView>(R.id.search_close_btn)
			.setColorFilter(resources.getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP)

		// The cursor drawable is only reachable through TextView's private field
		try {
			val mCursorDrawableRes: Field =
				TextView::class.java.getDeclaredField("mCursorDrawableRes")
			mCursorDrawableRes.isAccessible = true
			mCursorDrawableRes.set(searchText, R.drawable.grey_cursor)
		} catch (exception: Exception) {
			exception.printStackTrace()
		}

		searchText.hint = getString(R.string.search_language)
		searchText.setHintTextColor(resources.getColor(R.color.colorHalfTransparent))
		// Only an explicit MODE_NIGHT_YES default gets the light text; follow-system and every
		// other mode get black.
		if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
			searchText.setTextColor(resources.getColor(R.color.white87))
		} else {
			searchText.setTextColor(resources.getColor(R.color.black))
		}
		searchText.textSize = 14F
		searchText.isCursorVisible = true
		searchText.setPadding(0,0,0,0)
	}
	/**
	 * Returning false leaves submit handling to SearchView's default behaviour.
	 */
	override fun onQueryTextSubmit(query: String?): Boolean {
		return false
	}

	/**
	 * A null or empty query restores the full list; any other query is lowercased and filtered.
	 * Returning true marks the change as handled.
	 */
	override fun onQueryTextChange(newText: String?): Boolean {
		if (newText != null && newText != "") {
			val query = newText.lowercase()
			filterLanguages(query)

		} else {
			adapter?.setLangList(allLanguages)
		}
		return true
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The host activity must implement FilterResultListener, otherwise this cast throws
		// ClassCastException.
		listener = context as FilterResultListener
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			param1 = it.getString("param1")
			param2 = it.getString("param2")
		}
		// The database is opened here, before populateLanguages reads from it in onViewCreated.
		evrorexDBHelper = MagazineDatabase(requireActivity())
		if (!evrorexDBHelper.getDatabase().isOpen()) {
			evrorexDBHelper.openDatabase()
		}

		// When nothing is stored, the default is read as "All" by populateLanguages.
		storeLanguage = UserPrefs.getInstance(requireActivity()).getStringWithDefault("store_language", "mag_lang='All'")

	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		_binding = FragmentFilterLangBinding.inflate(inflater, container, false)
		return binding.rootView
	}

	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}

	override fun onDetach() {
		super.onDetach()
		listener = null
	}

	override fun onResume() {
		super.onResume()
		// Dropping focus on resume keeps the search field from taking focus as soon as the
		// fragment returns.
		binding.languageSearchView.clearFocus()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Both calls use the binding, which exists from this point on.
		setupSearchView()
		populateLanguages()

		binding.languagesContainer.setOnTouchListener { v, event ->
			hideKeyboardOnTouch(this, v, event)
		}
	}

	/**
	 * Hides the keyboard for whatever view currently has focus, and does nothing when nothing is
	 * focused. Returning false lets the touch continue to other handlers.
	 */
	private fun hideKeyboardOnTouch(fragment: LanguageFilterFragment, view: View, event: MotionEvent): Boolean {
		val inputMethodManager =
			fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		if (fragment.activity?.currentFocus != null) {
			inputMethodManager.hideSoftInputFromWindow(fragment.activity?.currentFocus!!.windowToken, 0)
		}
		return false
	}

	/**
	 * If the changed item is now unselected, entries with its code are removed, iterating over a
	 * copy so the list is not modified while looping. Newly selected items that are not already
	 * present by GetLanguages equality are then appended. Example: with [en] held, selecting fr
	 * gives [en, fr] and a count of 2; deselecting en then leaves [fr].
	 */
	override fun onLanguageChanged(current: GetLanguages, langList: ArrayList<GetLanguages>) {
		val selectedList = collectSelected(langList)
		val list = selectedLanguages.toMutableList();
		for(item in list){
			if(item.getLang_code().equals(current.getLang_code())){
				if(!current.isSelected()){
					selectedLanguages.remove(item)
				}
			}
		}
		for (item in selectedList) {
			if (!selectedLanguages.contains(item)) {
				if(item.isSelected()){
					selectedLanguages.add(item)
				}
			}
		}
		selectedCount = selectedLanguages.size
		adapter?.setSelectionLimit(selectedCount)

		// Toggling the "all" entry always reports an empty list, whatever selectedLanguages holds.
		if (current.getLang_code() != null && current.getLang_code() == "all") {
			listener?.onLanguagesSelected(ArrayList<GetLanguages>())
		} else {
			listener?.onLanguagesSelected(selectedLanguages)
		}
	}

}
