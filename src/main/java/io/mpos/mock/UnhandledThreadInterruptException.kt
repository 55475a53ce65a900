package io.mpos.mock

/**
 * Thrown when a mock delay is interrupted; the thread's interrupt flag is set again before it is thrown.
 */
class UnhandledThreadInterruptException : RuntimeException("Thread was interrupted during a mock delay")
