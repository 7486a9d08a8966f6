/*
 * Shows the user's blocked nicknames and lets each be unblocked after a confirmation dialog.
 * onCreate reads the stored nicknames through AppUtils, turns each non-empty one into a
 * BlockedUserList item, and then shows either the RecyclerView or the empty-state text.
 * BlockedUserAdapter owns that item list. On confirmation it hands the nickname to
 * AppUtils.unblockUser, drops the row, and finishes the screen once no rows remain.
 */
package com.talvarex.evrorex

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityBlockedListUserBinding
import app.binding.BlockUserItemBinding
import com.talvarex.evrorex.models.BlockedUserList
import com.talvarex.evrorex.utils.AppUtils

class BlockedListUserActivity : AppCompatActivity() {

    /**
     * Stays null when there are no blocked entries, because the adapter is only created in the
     * non-empty branch.
     */
    private var adapter: BlockedUserAdapter? = null
    private lateinit var binding: ActivityBlockedListUserBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBlockedListUserBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        val blockedArrayList: ArrayList<BlockedUserList> = ArrayList()

        // Blocked nicknames are stored as one comma-separated string
        val blockedUsers = AppUtils.getBlockedUsers(baseContext).split(",").toTypedArray()
        if (blockedUsers.isNotEmpty()) {
            for (s in blockedUsers) {
                // Empty pieces come from an empty stored string or from stray commas. For example
                // ",alice,,bob" splits into "", "alice", "", "bob", and only alice and bob become
                // items.
                if (s == "")
                    continue
                else {
                    val blockedUserList = BlockedUserList()
                    blockedUserList.nick_name = s
                    blockedArrayList.add(blockedUserList)
                }
            }
        }
        // Both views are hidden first, and the branch below then makes exactly one of them
        // visible.
        binding.blockedUserList.visibility = View.GONE
        binding.noBlockedUserText.visibility = View.GONE
        if (blockedArrayList.size > 0) {
            binding.blockedUserList.visibility = View.VISIBLE
            binding.noBlockedUserText.visibility = View.GONE

            val llm = LinearLayoutManager(this)
            binding.blockedUserList.layoutManager = llm
            adapter = BlockedUserAdapter(blockedArrayList, this, "")
            binding.blockedUserList.adapter = adapter

        } else {
            binding.blockedUserList.visibility = View.GONE
            binding.noBlockedUserText.visibility = View.VISIBLE
        }


        binding.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    class BlockedUserAdapter(
        private var items: ArrayList<BlockedUserList>,
        private val context: Context,
        private val ownNickname: String
    ) :
        RecyclerView.Adapter<BlockedUserAdapter.ItemViewHolder>() {

        override fun getItemCount(): Int= items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = BlockUserItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ItemViewHolder(binding)
        }

        /**
         * The listeners are attached again on every bind. The dialog listener captures the holder
         * rather than pos, so a click acts on the row the holder shows at that moment.
         */
        fun bindItem(holder: ItemViewHolder, pos: Int) {

            holder.usernameView.text = items[pos].nick_name

            // Only the positive button has a branch, so choosing no just lets the dialog close
            // with nothing changed.
            val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Positions shift after removals, so read the current one
                        val position = holder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) return@OnClickListener
                        unblockUser(position)
                    }
                }
            }

            holder.blockButton.setOnClickListener {
                val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                builder.setMessage(context.resources.getString(R.string.are_you_sure_unblock_this_user))
                    .setPositiveButton(context.resources.getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(context.resources.getString(R.string.no), dialogClickListener).show()
            }

        }

        /**
         * The nickname is read before removeAt, because afterwards the same index would point at
         * the next item. notifyItemRemoved then shifts the positions of later rows, which is why
         * the click handler re-reads adapterPosition.
         */
        private fun unblockUser(pos: Int) {
            AppUtils.unblockUser(context, items[pos].nick_name)

            items.removeAt(pos)
            notifyItemRemoved(pos)
            // When the last row is removed the hosting screen closes. The cast requires the
            // context passed to the adapter to be an Activity, as it is in onCreate.
            if (items.size <= 0)
                (context as Activity).finish()
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            bindItem(holder, position)
        }

        /**
         * Exposes the row's button and label so bindItem can fill them without touching the
         * binding directly.
         */
        inner class ItemViewHolder(private val binding: BlockUserItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
            val blockButton: Button = binding.blockButton
            val usernameView: TextView = binding.blockUsername
        }

    }
}
