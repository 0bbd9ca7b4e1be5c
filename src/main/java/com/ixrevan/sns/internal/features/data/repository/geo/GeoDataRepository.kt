/*
 * Serves both sides of the applicant's address: reading a document type's fields and submitting
 * filled ones. Reads pass the document type to a keeper as its fetch parameter, and the keeper
 * fetches on the IO dispatcher. A submit first sends the fields to the API and then stores them in
 * that same keeper, so a later non-forced read can return them.
 */
package com.ixrevan.sns.internal.features.data.repository.geo

import com.ixrevan.sns.internal.features.data.model.common.DocumentField
import com.ixrevan.sns.internal.features.data.network.SNSApi
import com.ixrevan.sns.internal.features.data.repository.dynamic.DataKeeper
import com.ixrevan.sns.internal.features.data.repository.dynamic.DataResult
import com.ixrevan.sns.internal.features.domain.geo.GeoRepository
import com.ixrevan.sns.internal.features.domain.geo.GeoSubmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The applicant's address fields: fetched from the server for a document type, and kept as last
 * submitted.
 */
internal class GeoDataRepository(private val api: SNSApi, scope: CoroutineScope) : GeoRepository, GeoSubmitter {

    /**
     * A fetch with no document type throws IllegalArgumentException instead of calling the API.
     */
    private val addressFields = DataKeeper<List<DocumentField>, String>(
        scope,
        Dispatchers.IO,
        { documentType, _ -> api.getAddressFields(requireNotNull(documentType)) },
        "GeoDataRepository",
    )

    override suspend fun getAddressItems(documentType: String): DataResult<List<DocumentField>> =
        addressFields.getAsResult(force = false, param = documentType)

    override suspend fun submit(fields: List<DocumentField>) {
        // The API call comes first; if it throws, update is skipped and the keeper keeps its
        // previous fields.
        api.submitAddressFields(fields)
        addressFields.update(fields)
    }
}
