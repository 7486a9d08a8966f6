/*
 * Shows a single-choice list of content ratings and reports the chosen age limit. selectedIndex
 * holds the picked row, and bindItem checks only that row's radio button. onItemClicked moves the
 * selection, asks both the old and the new row to rebind, and passes ratingToAge of the row to the
 * ParentalListener.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.ParentalItemBinding

class ParentalControlAdapter(
    private val listener: ParentalListener,
    private val context: Context,
    private val ratings: Array<String>,
    private val ratingDescs: Array<String>
) : RecyclerView.Adapter<ParentalControlAdapter.ParentalViewHolder>() {
    /**
     * -1 means no row is selected; clearSelection resets to it and redraws every row.
     */
    private var selectedIndex: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentalViewHolder {
        val binding = ParentalItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ParentalViewHolder(binding)
    }

    fun clearSelection() {
        selectedIndex = -1
        notifyDataSetChanged()
    }

    // Maps the selected row to its age limit
    private fun ratingToAge(i: Int): String {
        // Row 0 and any row past 3 give "3"; for example, row 2 gives "13".
        return when (i) {
            1 -> "7"
            2 -> "13"
            3 -> "17"
            else -> "3"
        }
    }

    private fun onItemClicked(position: Int, holder: ParentalViewHolder, view: View) {
        // Rebinding the old row clears its radio, because bindItem will compare against the new
        // index. This step is skipped while nothing is selected.
        if (selectedIndex != -1) {
            notifyItemChanged(selectedIndex)
        }
        selectedIndex = position
        // Checked on the tapped holder at once so the radio updates before the queued rebind runs.
        // Tapping the same row again still calls the listener.
        holder.radio?.isChecked = true
        notifyItemChanged(selectedIndex)
        listener.onRatingSelected(ratingToAge(selectedIndex))
    }

    override fun getItemCount(): Int {
        return ratings.size
    }

    fun bindItem(holder: ParentalViewHolder, i: Int) {
        holder.radio?.isChecked = i == selectedIndex
        holder.titleView?.setText(ratings.get(i))
        // ratingDescs is indexed by the same position, so it needs at least as many entries as
        // ratings.
        holder.descView?.setText(ratingDescs.get(i))
        if (i == ratings.size - 1) {
             holder.separator?.visibility = View.GONE
        } else {
            holder.separator?.visibility = View.VISIBLE
        }

        holder.container?.setOnClickListener { view ->  onItemClicked(i, holder, view) }
    }

    override fun onBindViewHolder(holder: ParentalViewHolder, position: Int) {
        bindItem(holder, position)
    }

    interface ParentalListener {
        fun onRatingSelected(ageRating: String)
    }

    class ParentalViewHolder(private val binding: ParentalItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val titleView: TextView? = binding.txtParental
        val descView: TextView? = binding.txtParentalDesc
        val separator: ImageView? = binding.viewLine
        val radio: RadioButton? = binding.radioButton
        val container: LinearLayout? = binding.layout
    }
}
