@file:JvmName("IterableHelperKt")

package io.mpos.tlv.items

/**
 * Checks two list's content ignoring the order of the list's items.
 */
fun Iterable<TlvItem>.contentEquals(other: Iterable<TlvItem>): Boolean {
    val leftList = toList()
    val rightList = other.toList()

    // If their size is not equal, it's guaranteed they cannot be of identical content
    if (leftList.size != rightList.size) { return false }

    // Each match is removed, so duplicates must occur equally often: [A, A, B] vs [A, B, B] is
    // false.
    var rightListMutable = rightList.toMutableList()

    // Search the right list for every item in the left list, return false if any one is missing
    for (item in leftList) {
        // indexOf uses TlvItem equals, so nested constructed items also compare ignoring order.
        val index = rightListMutable.indexOf(item)
        if (index >= 0) {

            // Remove the item from the right list and continue
            rightListMutable.removeAt(index)
        } else {

            // Item not found in the right list, return false
            return false
        }
    }

    // Both lists have the same size and for each item in the left list there's an equal one in the
    // right list, return true
    return true
}
