/*
 * Wraps a stored Retrofit response and onResult as a block for CoroutineScope.launch. Running it
 * passes that response, possibly null, to onResult and ignores the scope.
 */
package com.talvarex.evrorex.utils

import com.talvarex.evrorex.models.MGCampaignResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

class CampaignResponseCallback(
    private val onResult: (Response<MGCampaignResponse>?) -> Unit,
    private val response: Response<MGCampaignResponse>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        onResult.invoke(response)
    }
}
