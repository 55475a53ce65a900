/*
 * A transaction's payment details are checked for type, then the single card-data source they
 * report is read through its wrapper for the SRED data and KSN, and the pair is nested as sred
 * inside a new BackendEncryptedDataDTO. The sources are tried in the fixed order ICC, magnetic
 * stripe, manual input, so only the first one whose flag is set is read. Nothing is kept between
 * calls.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.mappers;

import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendEncryptedDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendSredDataDTO;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Builds the encrypted card data (SRED data and its KSN) of a transaction from whichever card-data
 * holder matches the payment details: ICC, magnetic stripe or manual input.
 */
public class EncryptedDataMapper {

    /**
     * Returns null when the transaction has no DefaultPaymentDetails or no SRED data was captured.
     */
    public BackendEncryptedDataDTO createEncryptedData(DefaultTransaction transaction) {
        // Also true when the payment details are null, since instanceof rejects null.
        if (!(transaction.getPaymentDetails() instanceof DefaultPaymentDetails)) {
            return null;
        }
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        String data = null;
        String ksn = null;
        // If several source flags are set, ICC wins and the other sources are never read.
        if (paymentDetails.sourceHasIccData()) {
            IccInformation iccInformation = new PaymentDetailsIccWrapper(paymentDetails).getIccInformation();
            // A null information object leaves data null, which ends in a null result below.
            if (iccInformation != null) {
                data = iccInformation.getSredData();
                ksn = iccInformation.getSredKSN();
            }
        } else if (paymentDetails.sourceHasMagstripeData()) {
            MagstripeInformation magstripeInformation = new PaymentDetailsMagstripeWrapper(paymentDetails).getMagstripeInformation();
            if (magstripeInformation != null) {
                data = magstripeInformation.getSredData();
                ksn = magstripeInformation.getSredKSN();
            }
        } else if (paymentDetails.sourceHasManualData()) {
            DefaultCardData cardData = new PaymentDetailsManualInputWrapper(paymentDetails).getCardData();
            if (cardData != null) {
                data = cardData.getSred();
                ksn = cardData.getKsn();
            }
        }

        // Only the data decides here; a data string found with a null KSN still yields a DTO whose
        // KSN is null.
        if (data == null) {
            return null;
        }
        BackendSredDataDTO sred = new BackendSredDataDTO();
        sred.setData(data);
        sred.setKsn(ksn);
        BackendEncryptedDataDTO encryptedData = new BackendEncryptedDataDTO();
        encryptedData.setSred(sred);
        return encryptedData;
    }
}
