/*
 * Binds notification preferences whose values are "Yes" or "No" to rows with a title, a
 * description and a switch. bindPref sets the switch and the text colours from the stored value
 * while the listener is detached, then attaches a listener that routes user toggles to
 * onPrefToggled. That handler writes "Yes" or "No" into the same NotificationPref object in the
 * shared prefs list and recolours the row. It then calls onPreferenceChanged, which takes no
 * argument, and logs an engagement, so the caller reads the new states from its own list.
 */
package app.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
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

class NotificationPreferenceAdapter(
    private val enabled: Boolean,
    private val context: Context,
    private val prefs: ArrayList<NotificationPref>,
    private val listener: PreferenceListener
) : RecyclerView.Adapter<NotificationPreferenceAdapter.PreferenceViewHolder>() {
    private val boldFont: Typeface = Typeface.createFromAsset(context.assets, "Hind-Bold.ttf")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferenceViewHolder {
        return PreferenceViewHolder(
            NotificationPreferenceItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * Both branches store the value before onPreferenceChanged, so the listener already sees the
     * updated entry in prefs. The engagement label is the title plus " On" or " Off".
     */
    private fun onPrefToggled(
        pref: NotificationPref,
        holder: PreferenceViewHolder,
        button: CompoundButton,
        b: Boolean
    ) {
        if (b) {
            pref.value = "Yes"
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.pref_enabled))
            holder.descView.setTextColor(ContextCompat.getColor(context, R.color.pref_enabled))
            listener.onPreferenceChanged()

            val engagement = HashMap<String, String>()
            engagement["OS"] = "Android"
            engagement["Engagement"] = pref.title + " On"
            engagement["Page"] = "Notification Settings Page"
            AppUtils.trackEngagement(context, engagement)

        } else {
            pref.value = "No"
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.pref_disabled))
            holder.descView.setTextColor(ContextCompat.getColor(context, R.color.pref_disabled))
            listener.onPreferenceChanged()

            val engagement = HashMap<String, String>()
            engagement["OS"] = "Android"
            engagement["Engagement"] = pref.title + " Off"
            engagement["Page"] = "Notification Settings Page"
            AppUtils.trackEngagement(context, engagement)

        }
    }

    private fun bindPref(holder: PreferenceViewHolder, pref: NotificationPref) {
        // Cleared first so that setting isChecked cannot fire the listener left by the item this
        // holder showed before. That listener would overwrite the earlier item's value and log an
        // engagement.
        holder.switchView.setOnCheckedChangeListener(null)
        holder.titleView.textSize = 18f
        holder.titleView.text = pref.title
        holder.descView.text = pref.desc
        // The match ignores case, so "yes" or "YES" show as on, while "No", null or any other text
        // show as off. A toggle then stores exactly "Yes" or "No".
        holder.switchView.isChecked = "Yes".equals(pref.value, ignoreCase = true )
        // The colours follow the switch state just set and match the enabled and disabled colours
        // that onPrefToggled applies.
        if (holder.switchView.isChecked) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.pref_enabled))
            holder.descView.setTextColor(ContextCompat.getColor(context, R.color.pref_enabled))
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.pref_disabled))
            holder.descView.setTextColor(ContextCompat.getColor(context, R.color.pref_disabled))
        }

        // The lambda captures this pref and holder, so rebinding the holder for another position
        // replaces it.
        holder.switchView.setOnCheckedChangeListener { buttonView, isChecked -> onPrefToggled( pref, holder, buttonView, isChecked) }
    }

    override fun getItemCount(): Int {
        return prefs.size
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun bindItem(holder: PreferenceViewHolder, i: Int) {
        bindPref(holder, prefs[i])
    }

    interface PreferenceListener {
        fun onPreferenceChanged()
    }

    class PreferenceViewHolder(private val binding: NotificationPreferenceItemBinding) : RecyclerView.ViewHolder(binding.root) {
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
