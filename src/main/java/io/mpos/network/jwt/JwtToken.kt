/*
 * Holds a token with its lifetime and checks whether it stays valid for a requested margin, timed
 * by a monotonic clock read at construction; lifetime zero never expires.
 */
package io.mpos.network.jwt

import java.util.concurrent.TimeUnit

data class JwtToken(val token: String, val subject: String, private val validForInSeconds: Int) {

    private val creationLocalTimeInSeconds: Int = nowSeconds()

    private fun valid4ever() = validForInSeconds == 0
    /**
     * Example: created at 100s, lifetime 3600, margin 60 gives true while now + 60 < 3700.
     */
    fun isValidMoreThan(minimumExpTimeInSeconds: Int) = (this.nowSeconds() + minimumExpTimeInSeconds < this.creationLocalTimeInSeconds + this.validForInSeconds).also {
        "isStillValid:$it, isValid4ever:${valid4ever()} requested valid for:$minimumExpTimeInSeconds, validUntil:${this.creationLocalTimeInSeconds + this.validForInSeconds}".log()
    } || valid4ever()

    private fun nowSeconds() = System.nanoTime().toSeconds()
    private fun Long.toSeconds(): Int = TimeUnit.NANOSECONDS.toSeconds(this).toInt()
}
