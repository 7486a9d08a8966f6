package com.talvarex.evrorex.models

/**
 * The facets of a magazine search: the collections, categories and languages found, each with its
 * code and name.
 */
data class Fact(
    val collections: List<CollectionsData>? = null,
    val cat: List<CatData>? = null,
    val lang: List<LangData>? = null,
)
