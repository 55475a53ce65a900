/*
 * Compares two TLV item collections ignoring order but counting duplicates, so [A, A, B] equals
 * [B, A, A] but not [A, B, B].
 */
package io.mpos.shared.tlv.items

infix fun Iterable<TlvItem>.contentEquals(other: Iterable<TlvItem>): Boolean {
    val thisList = this.toList()
    val otherList = other.toList()

    if (thisList.size != otherList.size) return false

    val otherListMutable = otherList.toMutableList()
    thisList.forEach {  thisItem ->
        val indexOfOtherElement = otherListMutable.indexOf(thisItem)
        if (indexOfOtherElement >= 0) {
            // Removing the match stops one item from pairing twice.
            otherListMutable.removeAt(indexOfOtherElement)
        } else {
            // element is not found in the second list
            return false
        }
    }

    return true
}
