package com.talvarex.evrorex.api

/** The clip service, as the clip feed screens reach it. */
class ApiClient2 {
    val apiServices: ApiServicesKotlin
        get() = ApiClientFactory().clipService()

    val apiServicesKotlin: ApiServicesKotlin
        get() = ApiClientFactory().clipService()

    fun getService(): ApiServicesKotlin = ApiClientFactory().clipService()
}
