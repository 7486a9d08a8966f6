/*
 * Lists family member names plus an add row, and forwards taps to a FamilyListener. Each entry of
 * childs shows either as a named member with edit and delete icons or, for "0", as the add row
 * with only the add icon. A tap on the row reaches onAddMember only for the add row, and a tap on
 * delete passes the entry to onMemberRemoved. The adapter never changes childs itself.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.ChildProfileBinding
import com.talvarex.evrorex.R

class FamilyMembersAdapter(
    private val listener: FamilyListener,
    private val context: Context,
    private val childs: ArrayList<String>
) : RecyclerView.Adapter<FamilyMembersAdapter.FamilyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilyViewHolder {
        val binding = ChildProfileBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return FamilyViewHolder(binding)
    }

    /**
     * The whole row is clickable, but a tap on a named member's row does nothing; only the "0"
     * entry starts adding a member.
     */
    private fun onAddLayoutClicked(i: Int, view: View) {
          if (childs[i] == "0") {
            listener.onAddMember()
          }
    }

    private fun onDeleteClicked(i: Int, view: View) {
        // Passes the entry text unchanged, so two members with the same name give the listener the
        // same string.
        listener.onMemberRemoved(childs[i])
    }

    override fun getItemCount(): Int {
        return childs.size
    }

    fun bindFamilyMember(holder: FamilyViewHolder, i: Int) {

        // An entry of "0" stands for the "add a family member" row
        if (childs[i] == "0") {
            holder.nameText?.text = context.resources.getString(R.string.add_a_family_member)
             holder.editIcon?.visibility = View.GONE
             holder.deleteIcon?.visibility = View.GONE
             holder.addIcon?.visibility = View.VISIBLE
        } else {
            holder.nameText?.text = childs[i]
             holder.editIcon?.visibility = View.VISIBLE
             holder.deleteIcon?.visibility = View.VISIBLE
             holder.addIcon?.visibility = View.GONE
        }

        // Only the last row hides its divider: with three entries, index 2 has none while indexes
        // 0 and 1 show one.
        if (childs.size - 1 == i) {
             holder.divider?.visibility = View.GONE
        } else {
             holder.divider?.visibility = View.VISIBLE
        }

        // Each bind replaces the listeners on the recycled views, capturing this row's index i.
        holder.addLayout?.setOnClickListener { view -> onAddLayoutClicked(i, view) }
        holder.deleteIcon?.setOnClickListener {  view ->  onDeleteClicked(i, view) }
    }

    override fun onBindViewHolder(holder: FamilyViewHolder, position: Int) {
        bindFamilyMember(holder, position)
    }

    interface FamilyListener {
        fun onAddMember()
        fun onMemberRemoved(name: String)
    }

    class FamilyViewHolder(private val binding: ChildProfileBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        val nameText: TextView?
        val editIcon: ImageView?
        val addIcon: ImageView?
        val deleteIcon: ImageView?
        val addLayout: RelativeLayout?
        val divider: View?

        init {
            nameText = binding.txtChild
            editIcon = binding.imgKid
            deleteIcon = binding.imgRemove
            addLayout = binding.rootContainer
            divider = binding.viewLine
            addIcon = binding.imgAdd
        }
    }
}
