package com.talvarex.evrorex.category

import com.talvarex.evrorex.models.Category

/**
 * This is an immutable snapshot. The view model replaces it through copy instead of changing
 * fields.
 */
data class CategoryState(
    val topCategories: List<Category>? = null,
    val categories: List<Category>? = null,
    val showLoading: Boolean = false,
)
