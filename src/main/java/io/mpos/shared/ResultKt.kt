/*
 * Runs suspending steps in order and returns the first error; later steps are skipped, and no
 * steps yields unit success.
 */
@file:JvmName("ResultKt")

package io.mpos.shared

suspend fun execute(vararg blocks: suspend () -> Result<Any>): Result<Unit> {
    var result: Result<Any>

    for (block in blocks) {
        result = block()
        if (result is Result.Error) {
            return result
        }
    }
    return Result.success()
}
