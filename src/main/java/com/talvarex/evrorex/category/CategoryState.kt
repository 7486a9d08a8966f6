package com.talvarex.evrorex.category

import com.talvarex.evrorex.models.Category

/**
 * This is an immutable snapshot. The view model replaces it through copy instead of changing
 * fields.
 * Replaces the generated toString, so the text starts with "State" instead of the class name.
 */
data class CategoryState(
    val topCategories: List<Category>? = null,
    val categories: List<Category>? = null,
    val showLoading: Boolean = true,
) {
    override fun toString(): String =
        "State(topCategories=$topCategories, categories=$categories, showLoading=$showLoading)"
}
