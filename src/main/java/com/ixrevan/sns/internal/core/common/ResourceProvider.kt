/*
 * An empty class that the preview view models take as a constructor argument.
 */
package com.ixrevan.sns.internal.core.common

internal class ResourceProvider
