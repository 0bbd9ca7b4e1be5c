/*
 * Three suspend calls: one loads the SDK config, one reads a document type's address fields with
 * their values, and one sends filled fields.
 */
package com.ixrevan.sns.internal.features.data.network

import com.ixrevan.sns.internal.features.data.model.common.DocumentField
import com.ixrevan.sns.internal.features.data.model.dynamic.Config

/**
 * The server calls that the repositories make.
 */
internal interface SNSApi {

    suspend fun getConfig(): Config

    suspend fun getAddressFields(documentType: String): List<DocumentField>

    suspend fun submitAddressFields(fields: List<DocumentField>)
}
