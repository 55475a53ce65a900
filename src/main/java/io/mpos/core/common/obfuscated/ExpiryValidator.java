/*
 * Rejects a card whose expiry date, taken from track2 through CardHelper, is not later than the
 * current month. Each parsing stage that yields null adds its own error and returns false. These
 * stages are a missing track2, a missing expiry and a missing month or year. Only an expired but
 * parseable date reaches the final EXPIRY_INVALID check.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

import java.util.Calendar;

public class ExpiryValidator implements Validator {

    private final String track2;

    public ExpiryValidator(String track2) {
        this.track2 = track2;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (track2 == null) {
            context.addError(ValidationError.create("Masked track2 not present", ValidationErrorCode.INFORMATION_TRACK2_DATA_NOT_PRESENT.getCode()));
            return false;
        }

        String expiryDateStr = CardHelper.parseExpiryDateFromTrack2(track2);

        if (expiryDateStr == null) {
            context.addError(ValidationError.create("Expiry not present", ValidationErrorCode.EXPIRY_NOT_PRESENT.getCode()));
            return false;
        }

        String expiryMonthStr = CardHelper.expiryMonthFromExpiryDate(expiryDateStr);
        String expiryYearStr = CardHelper.expiryYearFromExpiryDate(expiryDateStr);

        if (expiryMonthStr == null || expiryYearStr == null) {
            context.addError(ValidationError.create("Expiry year/month not present", ValidationErrorCode.EXPIRY_INVALID.getCode()));
            return false;
        }

        // Integer.valueOf throws NumberFormatException on non-numeric text, and that exception is
        // not caught here.
        int expiryMonth = Integer.valueOf(expiryMonthStr);
        int expiryYear = Integer.valueOf(expiryYearStr);

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January is 0 and March is 2.
        int month = now.get(Calendar.MONTH);
        // Keeps the last two digits of the current year so it compares directly with the two-digit
        // expiry year.
        int year = now.get(Calendar.YEAR) % 100;

        // Check for expired cards, just compare the year for future dates, month and year for current year.
        boolean notExpired = expiryYear > year || ((expiryYear == year) && (expiryMonth > month));

        if (!notExpired) {
            context.addError(ValidationError.create("Expiry invalid", ValidationErrorCode.EXPIRY_INVALID.getCode()));
        }

        return notExpired;
    }
}
