/*
 * Wraps one optional feed base URL string, null unless supplied.
 */
package com.talvarex.evrorex.models

class BaseUrl (
      val feedBaseUrl:String?=null
)
