package callback

import com.talvarex.evrorex.models.GetLanguages

/** What the filter fragments hand to their host activity (FilterActivityNew). */
interface FilterResultListener {
    fun onLanguagesSelected(langList: ArrayList<GetLanguages>)

    fun onAgeRatingSelected(ageRating: String)

    fun onGoldSelected(isGold: String)
}
