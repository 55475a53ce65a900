/*
 * Maps a card scheme to the MagstripeServiceCode implementation that reads its service code. Amex
 * schemes get AmericanExpressServiceCode, Maestro and Mastercard get a shared variant that also
 * receives the MagstripeInformation, and the other listed schemes get a generic ServiceCode.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.core.common.obfuscated.AmericanExpressServiceCode;
import io.mpos.core.common.obfuscated.ServiceCode;
import io.mpos.core.common.obfuscated.MaestroAndMasterCardServiceCode;
import io.mpos.paymentdetails.PaymentDetailsScheme;

import org.jetbrains.annotations.Nullable;

public class MagstripeServiceCodeFactory {

    public static MagstripeServiceCode build(final PaymentDetailsScheme scheme, @Nullable final String serviceCode, final MagstripeInformation magstripeInformation) {

        // A null service code yields null, not a placeholder object, so callers that need a
        // non-null value must supply one themselves.
        if (serviceCode == null) {
            return null;
        }

        // Stays null for any scheme value that no case in the switch below names.
        MagstripeServiceCode result = null;
        switch (scheme) {
            case AMERICAN_EXPRESS:
            case AMEX_COMMON_DEBIT:
                result = new AmericanExpressServiceCode(serviceCode);
                break;
            case MASTERCARD:
            case MAESTRO:
                result = new MaestroAndMasterCardServiceCode(serviceCode, magstripeInformation);
                break;
            case VISA:
            case VISA_COMMON_DEBIT:
            case VISA_ELECTRON:
            case VISA_INTERLINK:
            case DINERS:
            case DISCOVER:
            case DISCOVER_COMMON_DEBIT:
            case JCB:
            case UNION_PAY:
            case UNION_PAY_COMMON_DEBIT:
            case UNKNOWN:
            case MASTERCARD_COMMON_DEBIT:
            case GH_LINK:
            case VALUE_LINK:
            case CARTES_BANCAIRES:
            case INTERAC:
            case EBT:
            case MEEZA:
                result = new ServiceCode(serviceCode);
                break;
        }
        return result;
    }
}
