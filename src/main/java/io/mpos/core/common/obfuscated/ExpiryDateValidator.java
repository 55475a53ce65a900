/*
 * Checks that a track2 string carries an expiry date that lies after the current month and year.
 * It adds an error with a specific code to the context at the first failed check, and returns
 * false in that case.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

import java.util.Calendar;

public class ExpiryDateValidator implements Validator {

    private final String track2Data;

    public ExpiryDateValidator(String track2Data) {
        this.track2Data = track2Data;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        // A null track2 is rejected before any parsing; the remaining checks each stop at the
        // first missing or invalid part.
        if(track2Data == null){
            context.addError(ValidationError.create("Masked track2 not present", ValidationErrorCode.INFORMATION_TRACK2_DATA_NOT_PRESENT.getCode()));
            return false;
        }

        String expiryDate = CardHelper.parseExpiryDateFromTrack2(this.track2Data);

        if(expiryDate == null) {
            context.addError(ValidationError.create("Expiry not present", ValidationErrorCode.EXPIRY_NOT_PRESENT.getCode()));
            return false;
        }

        String expiryMonth = CardHelper.expiryMonthFromExpiryDate(expiryDate);
        String expiryYear = CardHelper.expiryYearFromExpiryDate(expiryDate);

        if(expiryMonth == null || expiryYear == null) {
            context.addError(ValidationError.create("Expiry year/month not present", ValidationErrorCode.EXPIRY_INVALID.getCode()));
            return false;
        }


        // Integer.valueOf throws NumberFormatException if the parsed month or year is not numeric.
        int month = Integer.valueOf(expiryMonth);
        int year = Integer.valueOf(expiryYear);

        Calendar now = Calendar.getInstance();
        int currentMonth = now.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based while the expiry month counts from 1, and the year is cut
        // to two digits to match the expiry year. Under that scheme, when MONTH is 2 (the third
        // month), expiry month 3 of the current year passes and month 2 fails, so a card stays
        // valid through its expiry month.
        int currentYear = now.get(Calendar.YEAR) % 100;

        boolean valid = year > currentYear || (year == currentYear && month > currentMonth);

        if(!valid){
            context.addError(ValidationError.create("Expiry invalid", ValidationErrorCode.EXPIRY_INVALID.getCode()));
        }

        return valid;
    }
}
