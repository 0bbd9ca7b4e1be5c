package com.ixrevan.sns.internal.log

import com.ixrevan.sns.core.Logger

internal object SNSLogs {

    /**
     * One shared logger with no extra tag.
     */
    val logger = SNSLogger()
}

/**
 * Writes through [Logger]; a logger made by [tagged] also carries its tag in each line.
 */
internal class SNSLogger(private val extraTag: String? = null) {

    /**
     * The new logger's tag replaces this logger's extra tag rather than adding to it.
     */
    fun tagged(tag: String) = SNSLogger(tag)

    fun d(tag: String, message: String) = Logger.d(tag, line(message))

    fun i(tag: String, message: String) = Logger.i(tag, line(message))

    /**
     * For example, tagged("Geo").d("T", "start") logs "[Geo] start" under tag T.
     */
    private fun line(message: String) = if (extraTag == null) message else "[$extraTag] $message"
}
