/*
 * The contract between a form screen and its view model: a state flow of numbered sections of
 * items, a value lookup, and a callback for each edited field.
 */
package com.ixrevan.sns.internal.core.presentation.form

import com.ixrevan.sns.internal.core.presentation.form.model.FormItem
import kotlinx.coroutines.flow.StateFlow

internal interface FormViewModel {

    val state: StateFlow<FormState>

    val formValues: FormValues

    fun onFieldChanged(item: FormItem, value: String?)

    data class FormState(val currentStep: Int, val sections: List<Section>) {

        companion object {

            /**
             * Starts at step 0 with no sections, so the screen draws no fields until sections are
             * published.
             */
            fun initial() = FormState(currentStep = 0, sections = emptyList())
        }
    }

    data class Section(val index: Int, val title: String?, val description: String?, val items: List<FormItem>)
}
