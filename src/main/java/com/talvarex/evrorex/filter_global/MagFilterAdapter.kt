/*
 * Shows a string array as single-choice radio rows and reports the chosen row to
 * OnFilterSelectedListener as "1" or "2". The starting row comes from the 1-based "showMagazines"
 * preference, which init turns into a 0-based index. Clicking a row redraws the previously checked
 * row, records the new position, checks its radio button and emits the value.
 */
package com.talvarex.evrorex.filter_global

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.MagazineFilterBinding
import com.talvarex.evrorex.utils.UserPrefs

class MagFilterAdapter(
	private val iFilterMagAdapter: OnFilterSelectedListener,
	private val context: Context,
	private val magFilterList: Array<String>
) : RecyclerView.Adapter<MagFilterAdapter.ViewHolder>() {

	/**
	 * toInt throws NumberFormatException if the stored value is not numeric.
	 */
	private var selectedPosition: Int =
			UserPrefs.getInstance(context).getStringWithDefault("showMagazines", "1")
				.toInt()

	init {
		// The stored value is 1-based; -1 and 0 fall back to the first entry
		if (this.selectedPosition == -1 || this.selectedPosition == 0) {
			this.selectedPosition = 1
		}
		// Converts to a 0-based index: a stored "2" becomes row 1, and "0" becomes 1 and then row
		// 0.
		this.selectedPosition--
	}

	class ViewHolder(private val binding: MagazineFilterBinding) :
		RecyclerView.ViewHolder(binding.root) {

		var titleView: AppCompatTextView? = binding.txtParental
		var container: RelativeLayout? = binding.rootLayout
		var radioButton: RadioButton? = binding.radioBtnMagazine
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val binding = MagazineFilterBinding.inflate(inflater, parent, false)
		return ViewHolder(binding)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		bindItem(holder, position)

	}

	override fun getItemCount(): Int {
		return magFilterList.size
	}


	/**
	 * Row 1 maps to "2" and every other row maps to "1".
	 */
	private fun toFilterValue(position: Int): String {
		return if (position == 1) "2" else "1"
	}

	/**
	 * Only the old row is rebound; the new row's radio button is checked directly through its
	 * holder.
	 */
	private fun onItemClick(adapter: MagFilterAdapter, position: Int, holder: ViewHolder, v: View) {
		adapter.notifyItemChanged(adapter.selectedPosition)
		adapter.selectedPosition = position
		holder.radioButton?.isChecked = true
		adapter.iFilterMagAdapter.onFilterSelected(adapter.toFilterValue(position))

	}

	fun bindItem(holder: ViewHolder, position: Int) {
		// Set on every bind because recycled holders still carry the state of their last row.
		holder.radioButton?.isChecked = position == selectedPosition
		holder.titleView?.text = magFilterList[position]
		// The position is captured at bind time and used when the click comes.
		holder.container?.setOnClickListener { v: View -> onItemClick(this, position, holder, v) }
	}


	interface OnFilterSelectedListener {
		fun onFilterSelected(isGold: String)
	}

}
