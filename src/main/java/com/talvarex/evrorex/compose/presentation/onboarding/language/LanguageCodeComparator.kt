/*
 * Orders GetLanguages entries ascending by _lang through compareValues, which puts nulls first.
 */
package com.talvarex.evrorex.compose.presentation.onboarding.language

import com.talvarex.evrorex.models.GetLanguages
import kotlin.comparisons.compareValues

class LanguageCodeComparator : Comparator<GetLanguages> {
    override fun compare(o1: GetLanguages, o2: GetLanguages): Int {
        return compareValues(o1._lang, o2._lang)
    }
}
