/*
 * An empty class that the preview view model takes as a constructor argument.
 */
package com.ixrevan.sns.internal.features.domain

internal class FormUseCase
