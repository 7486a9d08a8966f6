/*
 * Groups ten mutable String fields, including a description and a status, into one data class
 * value.
 */
package com.talvarex.evrorex.models

data class EmailPrefResp(
		var desc: String,
		var corporate: String,
		var earticle: String,
		var eartweekend: String,
		var ecorparticle: String,
		var enews: String,
		var enoti: String,
		var eoffer: String,
		var etrend: String,
		var status: String)
