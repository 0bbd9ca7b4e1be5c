// Stand-in for the verification server, which this project cannot reach: an in-memory SNSApi
// made with a config and, for each document type, its address field definitions.
package com.ixrevan.sns.internal.features.data.network

import com.ixrevan.sns.internal.features.data.model.common.DocumentField
import com.ixrevan.sns.internal.features.data.model.dynamic.Config
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

internal class InMemorySNSApi(
    private val config: Config,
    private val addressDefinitions: Map<String, List<DocumentField.Definition>>,
) : SNSApi {

    /** Each submit, in order. */
    val submitted: MutableList<List<DocumentField>> = CopyOnWriteArrayList()

    override suspend fun getConfig() = config

    /**
     * Each field with its value as last submitted; an unknown document type fails as a server
     * error would.
     */
    override suspend fun getAddressFields(documentType: String): List<DocumentField> {
        val definitions = addressDefinitions[documentType] ?: throw IOException("404: no document type $documentType")
        val last = submitted.lastOrNull().orEmpty()
        return definitions.map { definition -> DocumentField(definition, last.find { it.definition == definition }?.value) }
    }

    override suspend fun submitAddressFields(fields: List<DocumentField>) {
        submitted += fields
    }
}
