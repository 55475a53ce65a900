package io.mpos.platform.datetime

/**
 * TimeZone wrapper
 */
interface TimeZone {}
