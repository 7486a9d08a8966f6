/*
 * Binds notification preferences to rows that show a description and a switch, and reports each
 * toggle. The constructor rewrites every value in the shared prefs list in place. bindPref sets
 * each switch from that value while its listener is detached, then attaches a listener that routes
 * user toggles to onPrefToggled. That handler writes the new value back into the same
 * NotificationPref object, notifies the EmailPrefListener and logs an engagement event, so the
 * caller can read the current state from its own list.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.NotificationPreferenceItemBinding
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.NotificationPref
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold
import androidx.core.content.ContextCompat

class EmailNotificationAdapter(
    private val context: Context,
    private val prefs: ArrayList<NotificationPref>,
    private val listener: EmailPrefListener
) : RecyclerView.Adapter<EmailNotificationAdapter.EmailPrefViewHolder>() {

    // The server lists a preference that is on as "0". Each value is turned once into the "1" (on)
    // or "0" (off) that is sent back, so a rebind shows it as it is instead of flipping it again.
    init {
        // Any value other than "0", including null, becomes "0": "0" gives "1" and "1" gives "0".
        // The list is changed in place, so a second adapter built on the same list would invert it
        // again.
        for (pref in prefs) pref.value = if (pref.value == "0") "1" else "0"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmailPrefViewHolder {
        return EmailPrefViewHolder(
            NotificationPreferenceItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * Runs only for switch changes made after bindPref attaches the listener. b is the new checked
     * state, and the listener receives the same pref object that was bound.
     */
    private fun onPrefToggled(
        pref: NotificationPref,
        holder: EmailPrefViewHolder,
        button: CompoundButton,
        b: Boolean
    ) {
        if (b) {
            pref.value = "1"
            listener.onPrefUpdated(pref)
            holder.descView.setTextColor(ContextCompat.getColor(context, R.color.pref_enabled))

            // The label is the title with " On" appended, so a title of "News" gives "News On".
            val engagement = HashMap<String, String>()
            engagement["OS"] = "Android"
            engagement["Engagement"] = pref.title + " On"
            engagement["Page"] = "Notification Settings Page"
            AppUtils.trackEngagement(context, engagement)
        } else {
            pref.value = "0"
            listener.onPrefUpdated(pref)
            holder.descView.setTextColor(ContextCompat.getColor(context, R.color.pref_disabled))

            val engagement = HashMap<String, String>()
            engagement["OS"] = "Android"
            engagement["Engagement"] = pref.title + " Off"
            engagement["Page"] = "Notification Settings Page"
            AppUtils.trackEngagement(context, engagement)
        }
    }

    private fun bindPref(holder: EmailPrefViewHolder, pref: NotificationPref, i: Int) {
        // Rows show only the description and the switch, because the title view is hidden for
        // every item.
        holder.titleView.visibility = View.GONE
        holder.titleView.textSize = 18f
        holder.descView.text = pref.desc
        // Detaching first stops the isChecked assignments below from firing the previous item's
        // listener. That listener would rewrite the previous item's value, call the listener and
        // log an engagement.
        holder.switchView.setOnCheckedChangeListener(null)
        // Only exactly "1" shows as on; after the constructor's rewrite, every value is either "1"
        // or "0".
        if (pref.value == "1") {
            holder.switchView.isChecked = true
            holder.descView.setTextColor(ContextCompat.getColor(context, R.color.pref_enabled))
        } else {
            holder.switchView.isChecked = false
            holder.descView.setTextColor(ContextCompat.getColor(context, R.color.pref_disabled))
        }

        holder.switchView.setOnCheckedChangeListener { buttonView, isChecked ->
            onPrefToggled( pref, holder, buttonView, isChecked)
        }
    }

    override fun getItemCount(): Int {
        return prefs.size
    }

    override fun onBindViewHolder(holder: EmailPrefViewHolder, position: Int) {
        bindItem( holder, position)
    }

    fun bindItem(holder: EmailPrefViewHolder, i: Int) {
        bindPref(holder, prefs[i], i)
    }

    interface EmailPrefListener {
        fun onPrefUpdated(pref: NotificationPref?)
    }

    class EmailPrefViewHolder(private val binding: NotificationPreferenceItemBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        val titleView: EvrorexTextViewHindSemiBold
        val descView: EvrorexTextViewHindRegular
        val switchView: SwitchCompat

        init {
            titleView = binding.notfPrefTitle
            descView = binding.notfPrefDesc
            switchView = binding.notfPrefSwitch
        }
    }
}
