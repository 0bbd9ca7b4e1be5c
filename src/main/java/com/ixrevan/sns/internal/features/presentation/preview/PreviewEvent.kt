/*
 * Events that a preview view model emits; DocumentUploaded carries the uploaded document through
 * BaseViewModel.fireEvent.
 */
package com.ixrevan.sns.internal.features.presentation.preview

import com.ixrevan.sns.core.presentation.base.BaseViewModel
import com.ixrevan.sns.internal.features.data.model.common.Document

internal sealed interface PreviewEvent : BaseViewModel.Event {

    data class DocumentUploaded(val document: Document) : PreviewEvent
}
