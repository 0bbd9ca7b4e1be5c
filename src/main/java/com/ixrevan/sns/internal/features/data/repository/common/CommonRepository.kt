/*
 * An empty class that the preview view model takes as a constructor argument.
 */
package com.ixrevan.sns.internal.features.data.repository.common

internal class CommonRepository
