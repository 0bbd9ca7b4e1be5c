/*
 * A document known only by its type string, such as UTILITY_BILL.
 */
package com.ixrevan.sns.internal.features.data.model.common

internal data class Document(val type: Type) {

    data class Type(val value: String)
}
