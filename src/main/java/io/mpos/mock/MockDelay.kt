/*
 * Contract for short or long mock delays, optionally tied to a breakpoint.
 */
package io.mpos.mock

interface MockDelay {

    var breakpointsMode: Boolean

    fun waitDelayShort()

    fun waitDelayLong()

    fun waitDelayShort(breakpoint: Breakpoint?)

    fun waitDelayLong(breakpoint: Breakpoint?)
}
