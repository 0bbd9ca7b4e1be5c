/*
 * Runs the proof-of-address view model against an in-memory server and checks what a screen sees.
 * An upload of a type with address fields brings a ShowDataFormEvent and one titled section. A
 * send with a required field empty sets errors and submits nothing, while a complete send submits
 * once and then re-emits DocumentUploaded. A type with no fields, or one the server rejects,
 * passes the upload straight back, and a view model rebuilt on the same SavedStateHandle keeps the
 * values already typed.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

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
import com.ixrevan.sns.internal.features.presentation.preview.photo.poa.SNSProofOfAddressViewModel.ShowDataFormEvent
import com.ixrevan.sns.internal.ml.core.ImageDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
internal class SNSProofOfAddressViewModelTest {

    private val document = Document(Document.Type("UTILITY_BILL"))

    /**
     * Fields are given as name-to-required pairs for one document type, UTILITY_BILL unless type
     * says otherwise; postCode has no string of its own, only a form text.
     */
    private fun server(vararg fields: Pair<String, Boolean>, type: String = "UTILITY_BILL") = InMemorySNSApi(
        Config(
            languageCode = "en",
            strings = mapOf(
                "sns_poa_form_title" to "Your address",
                "sns_data_action_submit" to "Submit",
                "sns_data_field_country" to "Country",
                "sns_data_field_town" to "Town",
                "sns_data_error_fieldIsRequired" to "Required field",
            ),
            formTexts = mapOf("postCode" to "Postal code"),
        ),
        mapOf(type to fields.map { (name, required) -> DocumentField.Definition(DocumentField.Name(name), required) }),
    )

    /** The view model as the screen joins it: collecting its events, prepared, config loaded. */
    private inner class Screen(server: InMemorySNSApi, savedStateHandle: SavedStateHandle = SavedStateHandle()) {
        // Each Screen gets its own repositories, so it shares no cached config or fields with
        // another Screen.
        private val scope = CoroutineScope(SupervisorJob())
        private val dynamicRepository = DynamicRepository(server, scope)
        private val geoRepository = GeoDataRepository(server, scope)
        val viewModel = SNSProofOfAddressViewModel(
            document, savedStateHandle, DocumentsUseCase(), CommonRepository(), dynamicRepository,
            ExtensionsRepository(), ResourceProvider(), ImageDetector(), FormUseCase(), geoRepository, geoRepository,
        )
        private val events = mutableListOf<Event>()

        init {
            // Collection starts before any event is fired, and events land in the list only while
            // the main looper runs.
            CoroutineScope(Dispatchers.Main.immediate).launch { viewModel.events.collect { events += it } }
            // Blocking here fills the repository's config before prepare launches the view model's
            // own preparation.
            runBlocking { dynamicRepository.getConfig() }
            viewModel.prepare()
        }

        fun nextEvent(): Event {
            // Idles the paused looper until an event arrives, failing after five seconds; events
            // are taken oldest first.
            idleMainUntil { events.isNotEmpty() }
            return events.removeAt(0)
        }

        fun fill(name: String, value: String) =
            viewModel.onFieldChanged(items().first { it.descriptor.name == name }, value)

        // single() throws unless the form has exactly one section.
        fun items() = viewModel.state.value.sections.single().items
    }

    @Test
    fun addressFormIsShownValidatedAndSubmitted() {
        val server = server("country" to true, "town" to true, "postCode" to false)
        val screen = Screen(server)

        screen.viewModel.fireEvent(DocumentUploaded(document))
        assertEquals(ShowDataFormEvent("Submit"), screen.nextEvent())
        assertEquals("Your address", screen.viewModel.state.value.sections.single().title)
        // Country and Town come from the strings, while Postal code comes from the config's form
        // texts, which replace a field's title.
        assertEquals(listOf("Country", "Town", "Postal code"), screen.items().map { it.title })

        screen.fill("country", "GB")
        screen.viewModel.onSendDataFormClick()
        // The send's outcome lands through the main looper, so the test idles it until an error
        // appears.
        idleMainUntil { screen.items().any { it.error != null } }
        // Only town, which is required and empty, gets the required-field text; the optional,
        // empty postCode gets none.
        assertEquals(mapOf("town" to "Required field"), screen.items().filter { it.error != null }.associate { it.descriptor.name to it.error })
        assertEquals(emptyList<Any>(), server.submitted)

        screen.fill("town", "London")
        // Even with an empty key, the lookup returns the value entered for town.
        assertEquals("London", screen.viewModel.formValues.valueOf("", "town"))
        screen.viewModel.onSendDataFormClick()
        assertEquals(DocumentUploaded(document), screen.nextEvent())
        assertEquals(
            mapOf("country" to "GB", "town" to "London", "postCode" to null),
            server.submitted.single().associate { it.definition.name?.value to it.value },
        )
    }

    @Test
    fun uploadGoesOnWithoutAddressFieldsOrWhenTheFetchFails() {
        // The first server has no fields for UTILITY_BILL; the second knows only PASSPORT, so
        // fetching UTILITY_BILL throws IOException, and both cases must pass the upload through.
        for (server in listOf(server(), server("town" to true, type = "PASSPORT"))) {
            val screen = Screen(server)
            screen.viewModel.fireEvent(DocumentUploaded(document))
            assertEquals(DocumentUploaded(document), screen.nextEvent())
        }
    }

    @Test
    fun recreatedViewModelKeepsValuesAndPassesTheNextUpload() {
        val server = server("town" to true)
        val savedStateHandle = SavedStateHandle()
        val first = Screen(server, savedStateHandle)
        first.viewModel.fireEvent(DocumentUploaded(document))
        first.nextEvent()
        first.fill("town", "London")

        // A second view model on the same handle but fresh repositories reads London back, and its
        // next upload yields DocumentUploaded rather than a form event.
        val recreated = Screen(server, savedStateHandle)
        assertEquals("London", recreated.viewModel.formValues.valueOf("", "town"))
        recreated.viewModel.fireEvent(DocumentUploaded(document))
        assertEquals(DocumentUploaded(document), recreated.nextEvent())
    }
}
