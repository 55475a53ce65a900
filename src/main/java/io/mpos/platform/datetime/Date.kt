/*
 * Wraps a java.util.Date; the no-argument constructor captures the current instant.
 */
package io.mpos.platform.datetime

class Date(val jvmDate: java.util.Date) {

    constructor() : this(java.util.Date())
}
