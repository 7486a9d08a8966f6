/*
 * Serializable persona record with category, index, icon and raw name.
 */
package com.talvarex.evrorex.models

import kotlinx.serialization.Serializable

@Serializable
data class PersonasModel(val name:Int,val Sname:String,val catId:String,val catName:String,val index:Int,val icon:Int,val rawName:String)
