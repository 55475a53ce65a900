/*
 * Amount command variant that tells the terminal the PIN is already entered. It adds an online-PIN
 * flag item built from PIN_ALREADY_ENTERED to the inherited template, then lets
 * AmountTemplateCommand build the APDU.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.iso7816.ApduCommand;

import java.math.BigDecimal;
import java.util.EnumSet;

public final class AmountWithPinCommand extends AmountTemplateCommand {

    public AmountWithPinCommand(final BigDecimal amount,
                                final CurrencyWrapper currency,
                                final boolean printAmountJustNumber,
                                final boolean showTip,
                                final String zeroTipInputLabel) {
        super(amount, currency, printAmountJustNumber, showTip, zeroTipInputLabel);
    }

    @Override
    public ApduCommand toApdu() {
        final VipaOnlinePinFlag pinFlag =
                VipaOnlinePinFlag.fromFlags(
                        EnumSet.of(
                                VipaOnlinePinFlag.PinFlag.PIN_ALREADY_ENTERED
                        )
                );
        // The flag is added before super.toApdu so that it is part of the template that gets
        // serialized.
        super.getTemplate().addItem(pinFlag);
        return super.toApdu();
    }
}
