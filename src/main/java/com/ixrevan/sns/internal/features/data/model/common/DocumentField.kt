package com.ixrevan.sns.internal.features.data.model.common

internal data class DocumentField(val definition: Definition, val value: String?) {

    /**
     * name is nullable; toFormItem gives no form item for a field without one.
     */
    data class Definition(val name: Name?, val required: Boolean)

    data class Name(val value: String) {

        /**
         * The value alone, since string keys such as "sns_data_field_$name" are built from it.
         */
        override fun toString() = value
    }
}
