/*
 * Holds a nullable status flag that defaults to false, and an optional message.
 */
package com.talvarex.evrorex.models

class PostCommentResponse {
    var status:Boolean?=false
    var msg:String?=null
}
