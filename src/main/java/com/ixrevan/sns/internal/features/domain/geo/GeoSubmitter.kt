/*
 * Sends filled address fields; GeoDataRepository implements it beside GeoRepository.
 */
package com.ixrevan.sns.internal.features.domain.geo

import com.ixrevan.sns.internal.features.data.model.common.DocumentField

internal interface GeoSubmitter {

    suspend fun submit(fields: List<DocumentField>)
}
