/*
 * An empty class used as the result type parameter of ImageDetector.
 */
package com.ixrevan.sns.internal.ml.badphotos.models

internal class BadPhotoResult
