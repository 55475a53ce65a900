/*
 * Declares leveled logging with a tag, a message and an optional exception, plus open and close
 * hooks.
 */
package io.mpos.platform

interface MposLogger {
   fun log(level: Int, tag: String, msg: String, exception: Exception? = null)
   fun open()
   fun close()
}
