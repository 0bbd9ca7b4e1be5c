/*
 * A generic class with input and result type parameters and no members.
 */
package com.ixrevan.sns.internal.ml.core

internal class ImageDetector<I, R>
