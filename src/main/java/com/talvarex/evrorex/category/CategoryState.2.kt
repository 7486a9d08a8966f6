package com.talvarex.evrorex.category

/**
 * Replaces the generated toString, so the text starts with "State" instead of the class name.
 */
data class CategoryState (
    val topCategories: List<*>? = null,
    val categories: List<*>? = null,
    val showLoading: Boolean = true
) {
    override fun toString(): String =
        "State(topCategories=$topCategories, categories=$categories, showLoading=$showLoading)"
}
