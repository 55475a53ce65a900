/*
 * Holds the shared, reassignable formatter, initially DefaultSredDataFormatter.
 */
package io.mpos.accessories.ingenico.util.formatter

var sredDataFormatter: SredDataFormatterI = DefaultSredDataFormatter
