package io.mpos.accessories.vipa.obfuscated

/**
 * Describes a response a step waits for: whether it comes solicited (as the answer to a command),
 * unsolicited (pushed by the terminal) or either way, and the TLV structure it must carry.
 *
 * Implementations name the two members differently (direction/template, responseType/request,
 * resultType/sequence); each pair of names is the same member, so a class overrides one name of
 * each and the others answer through it.
 */
interface VipaCommand {
    enum class ResponseType {
        SOLICITED,
        UNSOLICITED,
        EITHER;

        fun accepts(unsolicited: Boolean): Boolean = when (this) {
            SOLICITED -> !unsolicited
            UNSOLICITED -> unsolicited
            EITHER -> true
        }
    }

    fun getDirection(): ResponseType {
        return getResponseType()
    }

    fun getResponseType(): ResponseType {
        return getResultType()
    }

    fun getResultType(): ResponseType {
        return getDirection()
    }

    fun getTemplate(): CommandSequence {
        return getRequest()
    }

    fun getRequest(): CommandSequence {
        return getSequence()
    }

    fun getSequence(): CommandSequence {
        return getTemplate()
    }
}
