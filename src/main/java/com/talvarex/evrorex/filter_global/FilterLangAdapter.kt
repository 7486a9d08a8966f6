/*
 * Shows a list of languages as checkable rows and keeps each row's choice in the isSelected flag
 * of its GetLanguages item, which is shared with the caller's list. A tap either selects the "all"
 * row and clears the others, or toggles one language, limited by a count the caller supplies
 * through setSelectionLimit. Every tap is reported to FilterLangListener along with the whole
 * list. The caller must keep the limit and the selectedLangs copy up to date, because the adapter
 * never counts selections itself.
 */
package com.talvarex.evrorex.filter_global

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.binding.LanguageRowBinding
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.GetLanguages
import androidx.core.content.ContextCompat

class FilterLangAdapter(
    private var iFilterLangAdapter: FilterLangListener,
    private var context: Context,
    private var langList: ArrayList<GetLanguages>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Number of languages already chosen, as given by setSelectionLimit. At 3 or more, a tap on an
     * unselected row is refused until the caller lowers it.
     */
    private var selectionLimit : Int = 0;
    /**
     * Filled only by setSelectedLangs and read only by clearAllSelection.
     */
    private var selectedLangs:ArrayList<GetLanguages> = ArrayList()

    class LangViewHolder(private val binding: LanguageRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private var nameView: TextView = binding.txtLang
        private var checkView: ImageView = binding.checkView
        private var itemLayout: LinearLayout = binding.layParent

        fun getCheckView(): ImageView? {
            return checkView
        }

        fun getNameView(): TextView? {
            return nameView
        }
    }


    override fun getItemCount(): Int {
        return langList.size
    }

    /**
     * Sets the label and check state, then attaches a tap handler that captures this row's item.
     */
    fun bind(holder: LangViewHolder, position: Int) {
        val currentItem: GetLanguages = langList[position]
        holder.let {
            it.getNameView()?.text = currentItem.display_name
        }
        updateItemView(holder, currentItem)

        holder.itemView.setOnClickListener { v ->
            if (currentItem.lang_code != null && currentItem.lang_code == "all") {
                // The "all" row is only ever switched on here, never toggled off, and
                // clearOtherSelections then unselects every other row.
                currentItem.isSelected = true
                updateItemView(holder, currentItem)
                clearOtherSelections()
            } else if (selectionLimit < 3 || currentItem.isSelected) {
                // Reached when fewer than 3 are counted, or when the row is already selected, so
                // deselecting always works. Any "all" entry in selectedLangs is unselected first.
                clearAllSelection()
                if (currentItem.isSelected) {
                    currentItem.isSelected = false
                } else {
                    currentItem.isSelected = true
                }
                updateItemView(holder, currentItem)
            } else {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.more_than_3),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Runs after every branch, including the refused one, where the item is left
            // unchanged.
            iFilterLangAdapter.onLanguageChanged(currentItem, langList)
        }
    }

    private fun clearAllSelection() {
        for (item in selectedLangs) {
            // lang_code is compared without regard to case, so "ALL" also matches.
            if (item.lang_code != null && item.lang_code.equals("all", true)) {
                item.isSelected = false
            }
        }
        notifyDataSetChanged()
    }

    private fun clearOtherSelections() {
        for (item in langList) {
            // Items whose lang_code is null keep their state.
            if (item.lang_code != null && !item.lang_code.equals("all", true))
                item.isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * Selected rows get magColor and the selected check icon. Unselected rows reset their text
     * through a style.
     */
    private fun updateItemView(holder: LangViewHolder, currentItem: GetLanguages) {
        if (currentItem.isSelected) {
            holder.getNameView()?.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.magColor
                )
            )
            holder.getCheckView()?.setImageResource(R.drawable.check_lang_selected)
        } else {
            holder.getNameView()?.setTextAppearance(R.style.text_style_greyest_black_white)
            holder.getCheckView()?.setImageResource(R.drawable.check_lang)
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LangViewHolder {
        val binding = LanguageRowBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return LangViewHolder(binding)
    }

    interface FilterLangListener {
        fun onLanguageChanged(language: GetLanguages, langList: java.util.ArrayList<GetLanguages>)
    }

    fun setSelectionLimit(currentSelectionCount: Int) {
        selectionLimit = currentSelectionCount

    }

    /**
     * Copies the references, so later changes to the caller's list do not reach this one, but the
     * GetLanguages objects stay shared.
     */
    fun setSelectedLangs(langList: ArrayList<GetLanguages>) {
        this.selectedLangs.clear()
        this.selectedLangs.addAll(langList)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates LangViewHolder.
        bind(holder as LangViewHolder, position)
    }

    fun setLangList(langList: ArrayList<GetLanguages>) {
        // Replaces the contents in place, so the list object passed to the constructor is kept and
        // mutated.
        this.langList.clear()
        this.langList.addAll(langList)
        notifyDataSetChanged()
    }
}
