/*
 * Holds the SDK config in a keeper that fetches from the API on the IO dispatcher; getConfig
 * passes force false, so an already held valid config is returned.
 */
package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.internal.features.data.model.dynamic.Config
import com.ixrevan.sns.internal.features.data.network.SNSApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class DynamicRepository(api: SNSApi, scope: CoroutineScope) {

    private val config = DataKeeper<Config, Unit>(scope, Dispatchers.IO, { _, _ -> api.getConfig() }, "DynamicRepository")

    suspend fun getConfig(): Config = config.getOrThrow(force = false)
}
