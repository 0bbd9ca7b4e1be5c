package com.ixrevan.sns.internal.features.data.model.dynamic

/**
 * The SDK's settings from the server: the language, its strings, and the form texts by field name.
 */
internal class Config(
    val languageCode: String,
    val strings: Map<String, String>,
    private val formTexts: Map<String, String> = emptyMap(),
) {

    /**
     * Not a data class, so two configs compare by identity.
     */
    fun formTexts(): Map<String, String> = formTexts
}
