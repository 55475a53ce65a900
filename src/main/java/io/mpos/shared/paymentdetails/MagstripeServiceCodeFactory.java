/*
 * Picks which service code class wraps a raw service code string, based on the card scheme. Most
 * schemes get the default class. MasterCard and Maestro get one that also receives the
 * MagstripeInformation it will belong to, and American Express gets its own class.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.core.common.obfuscated.AmexMagstripeServiceCode;
import io.mpos.core.common.obfuscated.DefaultMagstripeServiceCode;
import io.mpos.core.common.obfuscated.MaestroAndMasterCardMagstripeServiceCode;
import io.mpos.paymentdetails.PaymentDetailsScheme;

import org.jetbrains.annotations.Nullable;

public class MagstripeServiceCodeFactory {
    public static MagstripeServiceCode build(final PaymentDetailsScheme scheme, @Nullable final String serviceCode, final MagstripeInformation magstripeInformation) {

        // A null code returns null before the scheme is read, so callers must handle a null
        // result.
        if (serviceCode == null) {
            return null;
        }

        MagstripeServiceCode magstripeServiceCode = null;
        // A scheme not named in any case leaves the result null, and a null scheme makes the
        // switch throw NullPointerException.
        switch (scheme) {
            case UNKNOWN:
            case DINERS:
            case DISCOVER:
            case JCB:
            case VISA:
            case VISA_ELECTRON:
            case UNION_PAY:
            case UNION_PAY_COMMON_DEBIT:
            case VISA_INTERLINK:
            case DISCOVER_COMMON_DEBIT:
            case MASTERCARD_COMMON_DEBIT:
            case VISA_COMMON_DEBIT:
            case GH_LINK:
            case VALUE_LINK:
            case CARTES_BANCAIRES:
            case INTERAC:
                magstripeServiceCode = new DefaultMagstripeServiceCode(serviceCode);
                break;

            case MASTERCARD:
            case MAESTRO:
                magstripeServiceCode = new MaestroAndMasterCardMagstripeServiceCode(serviceCode, magstripeInformation);
                break;

            case AMERICAN_EXPRESS:
                magstripeServiceCode = new AmexMagstripeServiceCode(serviceCode);
                break;
        }

        return magstripeServiceCode;
    }

}
