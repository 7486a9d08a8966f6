/*
 * Lists languages in one of two modes, chosen by whether the languages list has items. In browse
 * mode, a tap logs an event and opens MagazineCategoryDetailActivity for that language. In
 * selection mode, rows come from transLanguages, the row matching selectedCode is highlighted, and
 * taps are reported to a LanguageSelectionListener. getItemCount and onBindViewHolder apply the
 * same test, so the item count and the bound rows always come from the same list. Both lists are
 * shared with the caller and refilled in place by the setters.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.LanguageItemBinding
import androidx.core.content.ContextCompat
import com.talvarex.evrorex.MagazineCategoryDetailActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.GetLanguages
import com.talvarex.evrorex.models.NewsLanguageModel
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold

class LanguageAdapter(
    private val context: Context,
    private val languages: ArrayList<GetLanguages>,
    private val transLanguages: ArrayList<NewsLanguageModel>,
    private val listener: LanguageSelectionListener
) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private var screenType = ""
    /**
     * Compared case-insensitively with each lang_code, so both "EN" and "en" match the default.
     */
    private var selectedCode = "en"


    /**
     * A non-empty languages list takes priority. For example, with 3 languages and 5
     * transLanguages the count is 3, and transLanguages appear only when languages is empty.
     */
    override fun getItemCount(): Int {
        return if (languages.size > 0) {
            languages.size
        } else {
            transLanguages.size
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        screenType = context.resources.getString(R.string.screen_type)
        val binding: LanguageItemBinding = LanguageItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return LanguageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        if (languages.size > 0) {
            val language = languages.get(position)
            holder.title.setText(language.display_name)
            holder.layout.setOnClickListener { v: View? ->
                if (position <= languages.size) {
                    openLanguageCategories(position)
                }
            }
        } else {
            val language: NewsLanguageModel = transLanguages.get(position)
            // The selected row gets the accent colour and a visible tick. Other rows make the tick
            // INVISIBLE, so it still takes up its space in the row.
            if (selectedCode.equals(language.lang_code, ignoreCase = true)) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.magColor))
                // icon is nullable, so the tick is changed only when the binding supplies it.
                if (holder.icon != null) {
                    holder.icon.setVisibility(View.VISIBLE)
                }
            } else {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.background_white_black))
                if (holder.icon != null) {
                    holder.icon.setVisibility(View.INVISIBLE)
                }
            }
            holder.title.setText(language.display_name)
            holder.layout.setOnClickListener { v: View? ->
                if (position <= transLanguages.size) {
                    notifyTransLanguageSelected(position)
                }
            }
        }
    }

    private fun openLanguageCategories(position: Int) {
        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Landing Page"] = "Language Page"
        map["Engagement"] = "LLP - " + languages.get(position).lang
        map["Page"] = "Language Listing Page"
        AppUtils.trackEngagement(context, map)

        // Unlike a category tap, this launch sends empty category fields and identifies the
        // language by its code and display name.
        val intentLang = Intent(context, MagazineCategoryDetailActivity::class.java)
        intentLang.putExtra("categoryname", "")
        intentLang.putExtra("categoryid", "")
        intentLang.putExtra("position", 0)
        intentLang.putExtra("flag", 4)
        intentLang.putExtra("language", languages.get(position).lang_code)
        intentLang.putExtra("language_display_name", languages.get(position).lang)
        context.startActivity(intentLang)
    }

    private fun notifyTransLanguageSelected(position: Int) {
        val map = HashMap<String, String>()
        map["OS"] = "Android"
        map["Landing Page"] = "Language Page"
        map["Engagement"] = "LLP - " + transLanguages.get(position).lang
        map["Page"] = "Language Listing Page"
        AppUtils.trackEngagement(context, map)
        // The listener receives the model itself. Nothing here changes selectedCode or redraws the
        // rows.
        listener.onTransLanguageSelected(transLanguages.get(position))
    }

    /**
     * Does not notify the adapter, so visible rows keep their old highlight until the list is
     * refreshed.
     */
    fun setSelectedCode(langCode: String) {
        this.selectedCode = langCode
    }

    class LanguageViewHolder(private val binding: LanguageItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val title: EvrorexTextViewHindSemiBold
        val layout: LinearLayout
        val icon: ImageView?

        init {
            this.title = binding.txtLang
            this.layout = binding.container
            this.icon = binding.selectedTick
        }
    }

    /**
     * Filling languages switches the adapter to browse mode, and an empty list switches it back to
     * transLanguages.
     */
    fun setLanguages(temp: List<GetLanguages>) {
        this.languages.clear()
        this.languages.addAll(temp)
        notifyDataSetChanged()
    }

    /**
     * Has no visible effect while languages is non-empty, because both the count and the binding
     * read languages first.
     */
    fun setTransLanguages(temp: List<NewsLanguageModel>) {
        this.transLanguages.clear()
        this.transLanguages.addAll(temp)
        notifyDataSetChanged()
    }

    interface LanguageSelectionListener {
        fun onTransLanguageSelected(language: NewsLanguageModel)
    }
}
