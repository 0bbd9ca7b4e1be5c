package com.ixrevan.sns.internal.core.presentation.form.model

/**
 * One field as the form draws it.
 */
internal data class FormItem(
    val descriptor: Descriptor,
    val title: String?,
    val placeholder: String?,
    val required: Boolean,
    val error: String?,
) {

    /**
     * Only the field name; tests and the example find items by it.
     */
    data class Descriptor(val name: String)
}
