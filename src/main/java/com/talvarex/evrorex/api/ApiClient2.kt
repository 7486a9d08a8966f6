package com.talvarex.evrorex.api

/** The clip service, as the clip feed screens reach it: in its Java and its Kotlin form. */
class ApiClient2 {
    val apiServices: ApiServices
        get() = ApiServiceFactory.clipService()

    val apiServicesKotlin: ApiServicesKotlin
        get() = ApiClientFactory().clipService()

    fun getService(): ApiServices = ApiServiceFactory.clipService()
}
