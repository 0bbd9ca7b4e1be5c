/*
 * An abstract base for preview view models, holding the config that subclasses read their texts
 * and language from. The config stays null until prepareFields has run. Until then, every getter
 * falls back instead of throwing: the strings to an empty map, and a single string or the language
 * code to null. A subclass therefore calls prepareFields before it builds any text.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import com.ixrevan.sns.core.presentation.base.BaseViewModel
import com.ixrevan.sns.internal.core.common.ResourceProvider
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.dynamic.Config
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.DocumentsUseCase
import com.ixrevan.sns.internal.features.domain.FormUseCase
import com.ixrevan.sns.internal.ml.badphotos.models.BadPhotoResult
import com.ixrevan.sns.internal.ml.core.ImageDetector

/**
 * The preview of a photographed document. Strings and the language come from the config that
 * [prepareFields] loads.
 */
@Suppress("UNUSED_PARAMETER")
internal abstract class SNSPreviewPhotoDocumentViewModel(
    protected val document: Document,
    savedStateHandle: SavedStateHandle,
    commonRepository: CommonRepository,
    private val dynamicRepository: DynamicRepository,
    extensionsRepository: ExtensionsRepository,
    documentsUseCase: DocumentsUseCase,
    resourceProvider: ResourceProvider,
    imageDetector: ImageDetector<Bitmap, BadPhotoResult>,
    formUseCase: FormUseCase,
) : BaseViewModel() {

    /**
     * Each subclass supplies the type string it handles.
     */
    abstract val documentType: String

    /**
     * Only this class sets it, and only prepareFields does so; subclasses can read it but not
     * replace it.
     */
    protected var config: Config? = null
        private set

    protected suspend fun prepareFields() {
        // If the repository throws, the exception reaches the caller and config keeps its earlier
        // value.
        config = dynamicRepository.getConfig()
    }

    protected fun getStrings(): Map<String, String> = config?.strings.orEmpty()

    /**
     * With the tests' config, "sns_data_action_submit" gives "Submit"; an unknown key, or a config
     * not yet loaded, gives null.
     */
    protected fun getString(key: String): String? = getStrings()[key]

    /**
     * Null until prepareFields has stored a config.
     */
    protected fun languageCode(): String? = config?.languageCode

    /**
     * The strings in the config's language.
     */
    protected fun translations(): Map<String, String> = getStrings()
}
