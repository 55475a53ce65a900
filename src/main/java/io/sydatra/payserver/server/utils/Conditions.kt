package io.sydatra.payserver.server.utils

/**
 * Runs [block] when [condition] is false, and returns [condition] either way, so it can stand in a
 * boolean expression: `isValid && ifFalse(size <= max) { log("too big") }`.
 */
inline fun ifFalse(condition: Boolean, block: () -> Unit): Boolean {
    if (!condition) {
        block()
    }
    return condition
}
