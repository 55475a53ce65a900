/*
 * Serializable holder of flat string labels and nested string maps, both starting as empty
 * insertion-ordered maps.
 */
package io.mpos.shared.receipt

import kotlinx.serialization.Serializable
import java.util.LinkedHashMap

@Serializable
class ReceiptLocalization() {

    var labels: Map<String, String> = LinkedHashMap()
    var values: Map<String, Map<String, String>> = LinkedHashMap()
}
