package io.mpos.core.common.obfuscated

import java.security.ProviderException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

/**
 * Provides a fallback wrapper for the provided [delegate]. In cases where the delegate fails to
 * decode its input value this cipher returns it without modification if and only if the provided
 * input looks like JSON.
 */
class FallbackStringCipher(private val delegate: StringCipher) : StringCipher {

    override fun encrypt(plainText: String): String = delegate.encrypt(plainText)

    /**
     * These catches cover bad Base64, short input and a failed tag check. Any other exception
     * propagates.
     */
    override fun decrypt(encryptedText: String): String = try {
        delegate.decrypt(encryptedText)
    } catch (e: BadPaddingException) {
        fallbackOnError(e, encryptedText)
    } catch (e: IllegalBlockSizeException) {
        fallbackOnError(e, encryptedText)
    } catch (e: IllegalArgumentException) {
        fallbackOnError(e, encryptedText)
    } catch (e: ProviderException) {
        fallbackOnError(e, encryptedText)
    } catch (e: IndexOutOfBoundsException) {
        fallbackOnError(e, encryptedText)
    }

    /**
     * Returns the provided [value] if and only if it looks like JSON. Otherwise, rethrows
     * [cause].
     */
    private fun fallbackOnError(cause: Exception, value: String): String {
        // Plain JSON passes through decrypt. Any other input keeps the delegate's original
        // exception.
        return if (value.isJsonLike()) {
            value
        } else {
            throw cause
        }
    }

    /**
     * Returns true iff this string, ignoring leading whitespace, starts with '{' or '['.
     */
    fun String.isJsonLike(): Boolean {
        // For example, "  {\"a\":1}" gives true, while "abc" and "" give false.
        return this.trimStart().startsWith("{") || this.trimStart().startsWith("[")
    }

}
