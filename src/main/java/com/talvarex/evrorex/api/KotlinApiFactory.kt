package com.talvarex.evrorex.api

/** The Kotlin service factory under the name the payment and persona screens use. */
typealias KotlinApiFactory = ApiClientFactory
