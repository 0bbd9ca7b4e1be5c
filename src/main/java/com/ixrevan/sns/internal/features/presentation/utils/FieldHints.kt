package com.ixrevan.sns.internal.features.presentation.utils

import com.ixrevan.sns.internal.features.data.model.common.DocumentField

internal object FieldHints {

    private const val FIELD_IS_REQUIRED = "sns_data_error_fieldIsRequired"

    /**
     * The validation error for [value], or null when it passes. Never null for an empty required
     * field, even when [strings] lack the text, so that such a field cannot be submitted.
     */
    fun hint(definition: DocumentField.Definition, value: String?, strings: Map<String, String>): String? =
        if (definition.required && value.isNullOrBlank()) strings[FIELD_IS_REQUIRED] ?: "Required" else null
}
