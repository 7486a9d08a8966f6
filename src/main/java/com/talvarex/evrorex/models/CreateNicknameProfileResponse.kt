/*
 * Outcome fields for nickname profile creation, each defaulting to an empty string.
 */
package com.talvarex.evrorex.models

data class CreateNicknameProfileResponse(
    val status: String = "",
    val Failure_Reason: String = "",
    val Nickname: String = "",
    val msg: String = "",
    val ExistingNickname:String = "",
    val User_token:String = "",

)
