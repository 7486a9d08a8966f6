package com.talvarex.evrorex.models.exploreplan

/**
 * One subscription shown on the explore-plans page: its name and icon, the benefits with their
 * check icons, the plans by SKU (period, price, price per month) and the savings timeline.
 */
data class ExplorePlanModel(
    val planName: String,
    val planIcon: Int,
    val benefits: LinkedHashMap<String, Int>,
    val plans: HashMap<String, Triple<String, String, String>>,
    val timeline: ArrayList<Triple<String, String, Double>>,
)
