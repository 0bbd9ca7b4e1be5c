/*
 * Reads a document type's address fields as a DataResult, so callers can tell empty, loaded and
 * failed apart.
 */
package com.ixrevan.sns.internal.features.domain.geo

import com.ixrevan.sns.internal.features.data.model.common.DocumentField
import com.ixrevan.sns.internal.features.data.repository.dynamic.DataResult

internal interface GeoRepository {

    suspend fun getAddressItems(documentType: String): DataResult<List<DocumentField>>
}
