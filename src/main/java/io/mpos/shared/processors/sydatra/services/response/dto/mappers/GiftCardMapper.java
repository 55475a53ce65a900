/*
 * Translates between the SDK's transaction and gift card models and the backend gift card DTOs.
 * createGiftCardData reads a transaction's payment details to fill an outgoing DTO with source
 * mode, scheme and masked card fields, choosing those fields by whether the source carries
 * magstripe or manually entered data. createGiftCardDetails goes the other way, copying balances
 * and expiry from a response DTO and turning its currency string into a currency value.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.mappers;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGiftCardDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGiftCardDetailsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.CurrencySerializer;
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.shared.transactions.DefaultGiftCardDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.GiftCardDetails;

import org.jetbrains.annotations.NotNull;

public class GiftCardMapper {
    public BackendGiftCardDataDTO createGiftCardData(DefaultTransaction transaction) {
        BackendGiftCardDataDTO dto = new BackendGiftCardDataDTO();

        // The cast requires the transaction's payment details to be DefaultPaymentDetails; any
        // other implementation throws ClassCastException here.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        // The source is written through PaymentDetailsSourceSerializer, so MAGNETIC_STRIPE goes
        // out as "MAGSTRIPE" and a null source as null.
        dto.setMode(PaymentDetailsSourceSerializer.getInstance().serialize(paymentDetails.getSource()));
        dto.setScheme(paymentDetails.getScheme());

        // Magstripe is tested first, so a source reporting both kinds of data is treated as
        // magstripe. A source with neither leaves masked number, track 2 and security code unset.
        if (paymentDetails.sourceHasMagstripeData()) {
            PaymentDetailsMagstripeWrapper wrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
            if (wrapper.getMagstripeInformation() != null) {
                dto.setMaskedAccountNumber(wrapper.getMagstripeInformation().getMaskedAccountNumber());
                dto.setMaskedTrack2(wrapper.getMagstripeInformation().getMaskedTrack2());
            }

            // The security code is copied even when no magstripe information exists, so it can be
            // present without a masked number.
            dto.setSecurityCode(wrapper.getSecurityCode());
        }
        else if (paymentDetails.sourceHasManualData()) {
            PaymentDetailsManualInputWrapper wrapper = new PaymentDetailsManualInputWrapper(paymentDetails);
            if (wrapper.getCardData() != null) {
                // Manual entry has no track data, so only the masked PAN is filled here.
                dto.setMaskedAccountNumber(wrapper.getCardData().getMaskedPan());
            }

            dto.setSecurityCode(wrapper.getSecurityCode());
        }

        return dto;
    }

    @NotNull
    public GiftCardDetails createGiftCardDetails(BackendGiftCardDetailsDTO giftCardDetailsDTO) {
        // A new details object is always returned, matching the @NotNull contract; the incoming
        // DTO must be non-null.
        DefaultGiftCardDetails details = new DefaultGiftCardDetails();

        details.setCurrentBalance(giftCardDetailsDTO.getCurrentBalance());
        details.setPreviousBalance(giftCardDetailsDTO.getPreviousBalance());
        details.setCurrency(CurrencySerializer.getInstance().deserialize(giftCardDetailsDTO.getCurrency()));
        details.setExpiryDate(giftCardDetailsDTO.getExpiryDate());

        return details;
    }
}
