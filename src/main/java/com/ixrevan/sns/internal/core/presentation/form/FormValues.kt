/*
 * Reads a form field's current value by a key and a field name.
 */
package com.ixrevan.sns.internal.core.presentation.form

internal interface FormValues {

    fun valueOf(key: String, name: String): String?
}
