package com.ixrevan.sns.internal.features.data.model.common

import com.ixrevan.sns.internal.core.presentation.form.model.FormItem

/**
 * An address field ready for the form; [hint] is its validation error, null when the value passes.
 */
internal data class AddressFieldItem(
    val definition: DocumentField.Definition,
    val value: String?,
    val title: String?,
    val placeholder: String?,
    val hint: String?,
) {

    /**
     * Same as hint; toFormItem copies it into the form item.
     */
    val error: String? get() = hint
}

/**
 * Null for a field with no name. A form text given for the field's name replaces its title.
 */
@Suppress("UNUSED_PARAMETER")
internal fun AddressFieldItem.toFormItem(
    languageCode: String?,
    translations: Map<String, String>,
    formTexts: Map<String, String>,
): FormItem? {
    // A field with no name can't be matched to a form item, so it is dropped.
    val name = definition.name?.value ?: return null
    // For example, formTexts {"postCode" to "Postal code"} gives the postCode item the title
    // "Postal code", whatever title it had.
    return FormItem(
        descriptor = FormItem.Descriptor(name),
        title = formTexts[name] ?: title,
        placeholder = placeholder,
        required = definition.required,
        error = error,
    )
}
