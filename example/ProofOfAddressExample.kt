// Example: the proof-of-address screen as a host app runs it, on Robolectric as its Android host.
// Run it with: mvn -q test -Dtest=ProofOfAddressExample
package com.ixrevan.sns.example

import androidx.lifecycle.SavedStateHandle
import com.ixrevan.sns.core.presentation.base.BaseViewModel.Event
import com.ixrevan.sns.idleMainUntil
import com.ixrevan.sns.internal.core.common.ResourceProvider
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentField
import com.ixrevan.sns.internal.features.data.model.dynamic.Config
import com.ixrevan.sns.internal.features.data.network.InMemorySNSApi
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.data.repository.geo.GeoDataRepository
import com.ixrevan.sns.internal.features.domain.DocumentsUseCase
import com.ixrevan.sns.internal.features.domain.FormUseCase
import com.ixrevan.sns.internal.features.presentation.preview.PreviewEvent.DocumentUploaded
import com.ixrevan.sns.internal.features.presentation.preview.photo.poa.SNSProofOfAddressViewModel
import com.ixrevan.sns.internal.ml.core.ImageDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Android main looper that Dispatchers.Main and viewModelScope run on.
 */
@RunWith(RobolectricTestRunner::class)
internal class ProofOfAddressExample {

    @Test
    fun run() {
        // The server knows one document type, UTILITY_BILL, with three required fields and an
        // optional postCode, and holds strings for each field title and for the required-field
        // error.
        val server = InMemorySNSApi(
            Config(
                languageCode = "en",
                strings = mapOf(
                    "sns_poa_form_title" to "Your address",
                    "sns_data_action_submit" to "Submit",
                    "sns_data_field_country" to "Country",
                    "sns_data_field_town" to "Town",
                    "sns_data_field_street" to "Street",
                    "sns_data_field_postCode" to "Post code",
                    "sns_data_error_fieldIsRequired" to "This field is required",
                ),
            ),
            mapOf(
                "UTILITY_BILL" to listOf("country" to true, "town" to true, "street" to true, "postCode" to false)
                    .map { (name, required) -> DocumentField.Definition(DocumentField.Name(name), required) },
            ),
        )
        // SupervisorJob keeps one failed load from cancelling the scope that both repositories
        // share.
        val scope = CoroutineScope(SupervisorJob())
        val dynamicRepository = DynamicRepository(server, scope)
        val geoRepository = GeoDataRepository(server, scope)
        val document = Document(Document.Type("UTILITY_BILL"))
        // The same GeoDataRepository is passed twice, once as the field reader and once as the
        // submitter.
        val viewModel = SNSProofOfAddressViewModel(
            document, SavedStateHandle(), DocumentsUseCase(), CommonRepository(), dynamicRepository,
            ExtensionsRepository(), ResourceProvider(), ImageDetector(), FormUseCase(), geoRepository, geoRepository,
        )

        val events = mutableListOf<Event>()
        // Collection starts before any event is fired and resumes on the main looper, so events
        // reach the list only while that looper is idled.
        CoroutineScope(Dispatchers.Main.immediate).launch { viewModel.events.collect { events += it } }
        runBlocking { dynamicRepository.getConfig() } // the SDK loads its config when it starts
        viewModel.prepare()

        println("1. The document is uploaded; the preview screen fires DocumentUploaded.")
        viewModel.fireEvent(DocumentUploaded(document))
        // Waits for the view model's answer to the upload, which with this setup is a form event
        // carrying the submit label.
        idleMainUntil { events.isNotEmpty() }
        println("   The screen receives: ${events.removeAt(0)}")
        // Prints each section title and its fields, with a star on each required field and any
        // current error after an arrow.
        fun printForm() = viewModel.state.value.sections.forEach { section ->
            println("   Form \"${section.title}\":")
            section.items.forEach { println("   - ${it.title}${if (it.required) " *" else ""}${it.error?.let { e -> "  <- $e" } ?: ""}") }
        }
        printForm()

        fun fill(name: String, value: String) {
            println("   $name := \"$value\"")
            // Takes the item from the latest state on every call; first throws
            // NoSuchElementException if no field has that name.
            viewModel.onFieldChanged(viewModel.state.value.sections[0].items.first { it.descriptor.name == name }, value)
        }
        println("2. The applicant fills all but the street and sends.")
        fill("country", "GB")
        fill("town", "London")
        fill("postCode", "NW1 6XE")
        // Street is required and still empty, so this send is rejected, and the wait below ends
        // once some field shows an error.
        viewModel.onSendDataFormClick()
        idleMainUntil { viewModel.state.value.sections[0].items.any { it.error != null } }
        printForm()
        // Prints zero, because a send with an empty required field submits nothing.
        println("   The server has received ${server.submitted.size} submits.")

        println("3. The applicant fills the street and sends again.")
        fill("street", "221B Baker Street")
        // With every required field filled, the send goes through and the screen receives
        // DocumentUploaded again.
        viewModel.onSendDataFormClick()
        idleMainUntil { events.isNotEmpty() }
        println("   The screen receives: ${events.removeAt(0)}")
        // Prints one submit of all four fields; postCode carries its value because it was filled,
        // although it is optional.
        println("   The server has received: " +
            server.submitted.joinToString { fields -> fields.joinToString { "${it.definition.name}=${it.value}" } })
    }
}
