/*
 * Names the kinds of mock call: execute, finalize and void.
 */
package io.mpos.mock

enum class MockCallType {
    EXECUTE,
    FINALIZE,
    VOID;
}
