package cn.nortaro.applibrary.common.utils

import java.io.PrintWriter
import java.io.StringWriter

object SdkUtils {
    /**
     * The message of the throwable, or of its first cause that has one; the class name when none
     * has.
     */
    fun getErrorMessage(e: Throwable): String {
        var cause: Throwable? = e
        while (cause != null) {
            if (!cause.message.isNullOrBlank()) return cause.message!!
            cause = cause.cause
        }
        return e.javaClass.name
    }

    fun stackTraceToString(e: Throwable): String {
        val writer = StringWriter()
        e.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }
}
