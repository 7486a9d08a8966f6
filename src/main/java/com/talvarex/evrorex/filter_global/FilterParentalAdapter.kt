/*
 * Shows a list of age-rating rows with one radio-checked row, and reports taps on unchecked rows
 * through AgeRatingListener with the row index and its age label. It never moves the check when a
 * row is tapped. The listener decides whether to accept the choice, and the check moves only when
 * it calls updateSelection. ParentalViewHolder keeps the bound views so that each bind can set the
 * radio state, the texts, the image, the divider and the click handler.
 */
package com.talvarex.evrorex.filter_global

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.binding.ParentalFilterBinding
import com.talvarex.evrorex.models.FilterParental

class FilterParentalAdapter(private val listener: AgeRatingListener, private val context: Context, private val parentalList: ArrayList<FilterParental>, userRating: String) :
    RecyclerView.Adapter<FilterParentalAdapter.ParentalViewHolder>() {

    /**
     * Index of the checked row, derived from userRating. That value must parse as an integer or
     * toInt throws. The values 3, 7 and 13 give rows 0 to 2, and any other number gives row 3.
     */
    private var selectedPosition: Int = toAgePosition(userRating.toInt())

    interface AgeRatingListener {
        fun onAgeRatingSelected(selectedPosition: Int, ageRating: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterParentalAdapter.ParentalViewHolder {
        val view = ParentalFilterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ParentalViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterParentalAdapter.ParentalViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemCount(): Int = parentalList.size

    /**
     * Inverse of toAgeLabel for the four rows. For example, "17" falls to else and gives 3, and
     * toAgeLabel(3) gives "17" back.
     */
    private fun toAgePosition(position: Int): Int = when (position) {
        3 -> 0
        7 -> 1
        13 -> 2
        else -> 3
    }

    private fun toAgeLabel(position: Int): String = when (position) {
        0 -> "3"
        1 -> "7"
        2 -> "13"
        else -> "17"
    }

    /**
     * Both rows are only marked for rebind here. Binding runs later, after selectedPosition holds
     * the new index, so the old row is drawn unchecked and the new one checked. If both indexes
     * are the same, one row is simply notified twice.
     */
    fun updateSelection(newPosition: Int) {
        notifyItemChanged(newPosition)
        notifyItemChanged(selectedPosition)
        selectedPosition = newPosition
    }

    private fun bindItem(holder: ParentalViewHolder, position: Int) {
        holder.getRadioButton()?.isChecked = (position == selectedPosition)
        holder.getTitleView()?.text = parentalList[position].title
        holder.getAgeView()?.text = parentalList[position].age
        holder.getImageView()?.setImageResource(parentalList[position].resource)
        // Hides the divider under the last row only.
        holder.getDividerView()?.visibility = if (position == parentalList.size - 1) View.GONE else View.VISIBLE

        // The lambda captures the position as it was at bind time. It is refreshed on every
        // rebind.
        holder.getRowLayout()?.setOnClickListener {
            onRowClicked(holder, this, position, it)
        }
    }

    // Only reports rows that are not already selected
    private fun onRowClicked(
        holder: ParentalViewHolder,
        adapter: FilterParentalAdapter,
        position: Int,
        view: View
    ) {
        // The checked row reports nothing. Other rows pass their label, for example row 2 passes
        // "13".
        if (holder.getRadioButton()?.isChecked == false) {
            adapter.listener.onAgeRatingSelected(position, adapter.toAgeLabel(position))
        }
    }

    /**
     * Looks up the six binding views once per holder so that binds reuse them. The getters return
     * them as nullable types, so callers use safe calls.
     */
    class ParentalViewHolder(view: ParentalFilterBinding) : RecyclerView.ViewHolder(view.root) {

        private val titleView = view.txtParental
        private val imageView = view.imgParental
        private val dividerView = view.viewLine
        private val ageView = view.txtAge
        private val radioButton = view.radioBtnAge
        private val rowLayout = view.layoutParent

        fun getTitleView(): AppCompatTextView? {
            return titleView
        }

        fun getAgeView(): AppCompatTextView? {
            return ageView
        }

        fun getDividerView(): View? {
            return dividerView
        }

        fun getImageView(): ImageView? {
            return imageView
        }

        fun getRadioButton(): RadioButton? {
            return radioButton
        }

        fun getRowLayout(): RelativeLayout? {
            return rowLayout
        }
    }
}
