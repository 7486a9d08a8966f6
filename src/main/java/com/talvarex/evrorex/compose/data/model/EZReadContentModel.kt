/*
 * Holds one page's name, its page number as text, and its articles.
 */
package com.talvarex.evrorex.compose.data.model

import com.talvarex.evrorex.models.Articles

data class EZReadContentModel(val pageName : String , val pageNo : String , val articles: List<Articles>)
