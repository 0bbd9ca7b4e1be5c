/*
 * Shows an address form on a proof-of-address preview screen the first time a document upload is
 * reported, instead of passing that upload on at once. The address fields come from the geo
 * repository for this document type. Entered values live in a field list kept in saved state,
 * together with the flag that marks the interception as done. Submitting checks every field. Any
 * error redraws the form with it; otherwise the address is submitted and the upload event is fired
 * past the interception. If no address fields are returned, the original upload event passes
 * through unchanged.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.BaseViewModel.Event
import com.ixrevan.sns.internal.core.common.ResourceProvider
import com.ixrevan.sns.internal.core.presentation.form.FormValues
import com.ixrevan.sns.internal.core.presentation.form.FormViewModel
import com.ixrevan.sns.internal.core.presentation.form.FormViewModel.FormState
import com.ixrevan.sns.internal.core.presentation.form.model.FormItem
import com.ixrevan.sns.internal.core.presentation.screen.base.DataKeeper
import com.ixrevan.sns.internal.features.data.model.common.AddressFieldItem
import com.ixrevan.sns.internal.features.data.model.common.DocumentField
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.toFormItem
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.DocumentsUseCase
import com.ixrevan.sns.internal.features.domain.FormUseCase
import com.ixrevan.sns.internal.features.domain.geo.GeoRepository
import com.ixrevan.sns.internal.features.domain.geo.GeoSubmitter
import com.ixrevan.sns.internal.features.presentation.preview.PreviewEvent.DocumentUploaded
import com.ixrevan.sns.internal.features.presentation.preview.photo.SNSPreviewPhotoDocumentViewModel
import com.ixrevan.sns.internal.features.presentation.utils.FieldHints
import com.ixrevan.sns.internal.log.SNSLogs
import com.ixrevan.sns.internal.ml.badphotos.models.BadPhotoResult
import com.ixrevan.sns.internal.ml.core.ImageDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class SNSProofOfAddressViewModel(
    document: Document,
    savedStateHandle: SavedStateHandle,
    documentsUseCase: DocumentsUseCase,
    commonRepository: CommonRepository,
    dynamicRepository: DynamicRepository,
    extensionsRepository: ExtensionsRepository,
    resourceProvider: ResourceProvider,
    imageDetector: ImageDetector<Bitmap, BadPhotoResult>,
    formUseCase: FormUseCase,
    private val geoRepository: GeoRepository,
    private val geoSubmitter: GeoSubmitter,
) : SNSPreviewPhotoDocumentViewModel(
    document = document,
    savedStateHandle = savedStateHandle,
    commonRepository = commonRepository,
    dynamicRepository = dynamicRepository,
    extensionsRepository = extensionsRepository,
    documentsUseCase = documentsUseCase,
    resourceProvider = resourceProvider,
    imageDetector = imageDetector,
    formUseCase = formUseCase,
), FormViewModel {

    private val logger get() = SNSLogs.logger.tagged("SNSProofOfAddress")

    /**
     * Address fields with their current values, kept in savedStateHandle through DataKeeper; empty
     * until onCheckDataForm fills it from the geo repository.
     */
    private var addressDataCache: List<DocumentField> by DataKeeper(savedStateHandle, "addressDataCache", emptyList())

    /**
     * True until the first DocumentUploaded is intercepted; after that fireEvent forwards every
     * upload, whether or not the form was shown.
     */
    private var checkDataForm: Boolean by DataKeeper(savedStateHandle, "checkDataForm", true)

    /**
     * Held so a repeated submit click cancels the earlier validation and submit run instead of
     * running both.
     */
    private var sendJob: Job? = null

    override val documentType: String
        get() = document.type.value

    private val formStateFlow = MutableStateFlow(FormState.initial())

    override val state: StateFlow<FormState>
        get() = formStateFlow

    private val fieldValues = object : FormValues {
        override fun valueOf(key: String, name: String): String? {
            // Matches by field name only; the key argument is not used, and a name with no field
            // gives null.
            return addressDataCache.find { it.definition.name?.value == name }?.value
        }
    }

    override val formValues: FormValues
        get() = fieldValues

    init {
        SNSLogs.logger.i("SNSProofOfAddress", "Proof of Address document is created")
    }

    /**
     * Intercepts the first upload event to show the address data form
     */
    override fun fireEvent(event: Event) {
        if (event is DocumentUploaded && checkDataForm) {
            // Cleared before the asynchronous check starts, so a second upload arriving meanwhile
            // is not intercepted again.
            checkDataForm = false
            interceptDocumentUploadedEvent(event)
        } else {
            super.fireEvent(event)
        }
    }

    override suspend fun onPrepare() {
        super.onPrepare()
        prepareFields()
    }

    override fun onFieldChanged(item: FormItem, value: String?) {
        val modifiedList = addressDataCache.toMutableList()
        // Changes for names not in the cache are ignored.
        val field = modifiedList.find { it.definition.name?.value == item.descriptor.name } ?: return
        modifiedList.remove(field)
        // Remove then append moves the edited field to the end, so editing street in [street,
        // city] gives [city, street]; a redrawn form follows this new order.
        modifiedList.add(field.copy(value = value.orEmpty()))
        // Only reassigning the property writes through DataKeeper; changing the list in place
        // would not be saved.
        addressDataCache = modifiedList
    }

    fun onSendDataFormClick() {
        logger.d("SNSProofOfAddressViewModel", "sendAddressData: $addressDataCache")
        sendJob?.cancel()
        sendJob = viewModelScope.launch(Dispatchers.IO) {
            // Snapshot so edits made during this run do not change what is checked and submitted.
            val addressData = addressDataCache
            // Hints are on here, so items can carry the errors checked below.
            val formItems = getLocationItems(addressData, true)
            if (formItems.any { it.error != null }) {
                val error = formItems
                    .filter { it.error != null }
                    .map { it.definition.name to it.error }
                logger.d("SNSProofOfAddressViewModel", "Address data form contains errors: ${error.joinToString()}.")
                // On errors the form is redrawn with them and nothing is submitted or fired, so
                // the user stays on the form.
                updateFormState(formItems)
                return@launch
            }

            geoSubmitter.submit(addressData)
            // Fired only after submit returns, so the upload continues once the address is sent.
            fireDocumentUploadedEvent()
        }
    }

    // Skips the interception done in fireEvent
    private fun fireDocumentUploadedEvent() {
        super.fireEvent(DocumentUploaded(document))
    }

    private suspend fun getLocationItems(address: List<DocumentField>, hint: Boolean): List<AddressFieldItem> {
        // Strings are fetched once and shared by the hints of all fields.
        val strings = getStrings()
        return address.map {
            val name = it.definition.name
            AddressFieldItem(
                definition = it.definition,
                value = it.value,
                title = getString("sns_data_field_$name"),
                placeholder = getString("sns_data_field_${name}_placeholder"),
                hint = if (hint) FieldHints.hint(it.definition, it.value, strings) else null,
            )
        }
    }

    private suspend fun updateFormState(items: List<AddressFieldItem>) {
        formStateFlow.update { currentState ->
            val formItems = items.mapNotNull {
                it.toFormItem(
                    languageCode = languageCode(),
                    translations = translations(),
                    formTexts = config?.formTexts().orEmpty(),
                )
            }

            // Always replaces the form with one section at step 0, dropping any earlier sections.
            currentState.copy(
                currentStep = 0,
                sections = listOf(
                    FormViewModel.Section(
                        index = 0,
                        title = getString("sns_poa_form_title"),
                        description = getString("sns_poa_form_subtitle"),
                        items = formItems,
                    )
                )
            )
        }
    }

    private suspend fun onCheckDataForm(): Boolean {
        // A failed fetch counts as no fields, so it returns false and the form is not shown.
        return (geoRepository.getAddressItems(documentType).getOrNull() ?: emptyList())
            .also { logger.d("SNSProofOfAddressViewModel", "addressItems: $it") }
            .takeIf { it.isNotEmpty() }
            ?.let { items ->
                addressDataCache = items
                val form = getLocationItems(items, false)
                updateFormState(form)
                true
            }
            ?: false
    }

    /**
     * Asks the UI to open the address form, carrying the label for its submit button.
     */
    data class ShowDataFormEvent(val btnPositive: CharSequence?) : Event

    private fun interceptDocumentUploadedEvent(uploaded: DocumentUploaded) {
        viewModelScope.launch {
            if (onCheckDataForm()) {
                super.fireEvent(ShowDataFormEvent(btnPositive = getString("sns_data_action_submit")))
            } else {
                // With no address fields, the held upload event continues as if it had never been
                // intercepted.
                super.fireEvent(uploaded)
            }
        }
    }

    companion object
}
