package io.mpos.accessories.vipa.obfuscated

import io.mpos.specs.bertlv.ConstructedTlv
import io.mpos.specs.bertlv.TlvObject

/**
 * The TLV structure a response must carry to match a [VipaCommand]: every step must be found among
 * the response's top-level objects. With [searchNested] a step may also stand deeper in the
 * response. An empty sequence matches any response.
 */
class CommandSequence private constructor(
    val steps: List<CommandStep>,
    val searchNested: Boolean
) {
    constructor(steps: Array<out CommandStep>) : this(steps.toList(), false)
    constructor(first: CommandStep, vararg more: CommandStep) : this(listOf(first) + more, false)
    constructor(step: CommandStep, searchNested: Boolean) : this(listOf(step), searchNested)

    fun matches(tlv: TlvObject?): Boolean {
        if (steps.isEmpty()) {
            return true
        }
        if (tlv == null) {
            return false
        }
        val candidates = if (searchNested) flatten(tlv) else topLevel(tlv)
        return steps.all { step -> candidates.any { step.matches(it) } }
    }

    private fun topLevel(tlv: TlvObject): List<TlvObject> {
        // VipaResponse wraps several top-level objects into one untagged ConstructedTlv.
        val items = (tlv as? ConstructedTlv)?.items.orEmpty()
        return listOf(tlv) + items
    }

    private fun flatten(tlv: TlvObject): List<TlvObject> {
        val items = (tlv as? ConstructedTlv)?.items.orEmpty()
        return listOf(tlv) + items.flatMap { flatten(it) }
    }

    companion object {
        @JvmStatic
        fun empty(): CommandSequence = CommandSequence(emptyList(), false)
    }
}
