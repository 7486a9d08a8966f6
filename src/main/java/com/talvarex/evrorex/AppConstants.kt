package com.talvarex.evrorex

/**
 * Names of the analytics sections, pages and sources that screens record (UserPrefs event section,
 * UtilsKt tracking calls). Sections carry the "mg_" prefix that the trackers strip for page names.
 */
object AppConstants {
    const val SECTION_HOME = "mg_home"
    const val SECTION_STORIES = "mg_stories"
    const val SECTION_MY_COLLECTIONS = "mg_collection"
    const val SECTION_SRZ = "mg_srz"
    const val SECTION_UNLIMITED = "mg_unlimited"
    const val SECTION_HAMBURGER = "mg_hamburger"
    const val SECTION_MAGAZINE_ISSUE = "mg_magazine_issue"
    const val COLLECTION_SECTION = SECTION_MY_COLLECTIONS
    const val MAGAZINE_LIST_SECTION = "mg_magazine_list"
    const val CATEGORY_LISTING = "mg_category_listing"
    const val PARENTAL_CONTROL_SECTION = "mg_parental_control"
    const val DEEPLINK_SECTION = "mg_deeplink"
    const val DEFAULT_EVENT_SECTION = SECTION_HOME
    const val APP_EVENT_SECTION = "mg_app"
    const val EVENT_SECTION = SECTION_HOME
    const val SCREEN_NAME = SECTION_HOME
    const val eventSection = SECTION_UNLIMITED
    const val screenName = SECTION_SRZ
    const val sourceScreen = "issue_calendar"
    const val userTraits = "user_traits"
    const val COMPOSE_PAGE = "compose"
    const val DATE_PICKER_PAGE = "date_picker"
    const val SETTINGS_PAGE = "settings"
    const val MAGAZINE_DETAIL_PAGE = "magazine_detail"
    const val ISSUE_CALENDAR_PAGE = "issue_calendar"
    const val PLANS_PAGE_SOURCE = "mg_plans"
    const val SOURCE_GOLD_PAYMENT = "mg_gold_payment"
    const val SOURCE_DEFAULT = "default"
    const val SOURCE_LIVE = "live"
    const val EVENT_SOURCE = "calendar"
    const val TRACKING_CONFIG = "stories_for_you"
    const val ANALYTICS_TYPE = "magazine_list"

    /** Slot ids of the text-flow layout: the floated content and the text around it. */
    const val Obstacle = "obstacle"
    const val Text = "text"
}
