/*
 * Copies card data from a flat list of EMV TLV objects into the payment detail models and reads
 * the cryptogram information data. Each lookup takes the first primitive item with a given tag
 * through TLVHelper, and the tags are tried in a fixed order of preference.
 * extractGenericDataToIccWrapper reads the masked account number and masked track 2 from the
 * wrapper's IccInformation when it has to derive a name from the AID, so
 * extractGenericDataToIccInformation should run on that IccInformation first.
 */
package io.mpos.specs.helper;

import io.mpos.logger.Log;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationExpiryDate;
import io.mpos.specs.emv.TagApplicationExpiryDateCartesBancaires;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumber;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumberSequenceNumber;
import io.mpos.specs.emv.TagCardholderName;
import io.mpos.specs.emv.TagCardholderNameExtended;
import io.mpos.specs.emv.TagCryptogramInformationData;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagIssuerCodeTableIndex;
import io.mpos.specs.emv.TagPreferredApplicationNameISOLatin1;
import io.mpos.specs.emv.TagTrack2EquivalentData;
import io.mpos.specs.helper.cid.ApplicationCryptogramType;
import io.mpos.specs.helper.cid.CryptogramInformationData;

import java.util.Arrays;
import java.util.List;

public class GenericEmvExtractor {

    private static final String TAG = "GenericEmvExtractor";

    public static void extractGenericDataToIccWrapper(PaymentDetailsIccWrapper iccWrapper, List<TlvObject> tlvObjects) {
        PrimitiveTlv dedicatedFileNameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagDedicatedFileName.TAG_BYTES, tlvObjects);
        PrimitiveTlv applicationIdentifierTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationIdentifier.TAG_BYTES, tlvObjects);
        PrimitiveTlv applicationLabelTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationLabelISOLatin1.TAG_BYTES, tlvObjects);
        PrimitiveTlv preferredApplicationNameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagPreferredApplicationNameISOLatin1.TAG_BYTES, tlvObjects);
        PrimitiveTlv issuerCodeTableIndexTlv = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCodeTableIndex.TAG_BYTES, tlvObjects);

        // The DF name wins over the application identifier tag; an item that is absent or has no
        // value falls through to the next choice, and aid stays null when neither one has a value.
        byte[] aid = null;
        if (TLVHelper.isTlvNotNullAndContainsValue(dedicatedFileNameTlv)) {
            aid = dedicatedFileNameTlv.getValue();
        } else if (TLVHelper.isTlvNotNullAndContainsValue(applicationIdentifierTlv)) {
            aid = applicationIdentifierTlv.getValue();
        }

        String applicationName = null;
        // The preferred name is used only when the issuer code table index reads "1", ignoring
        // case; any other index, or a missing one, drops to the application label, and only then
        // to a name looked up from the AID.
        if (TLVHelper.isTlvNotNullAndContainsValue(preferredApplicationNameTlv)
                && TLVHelper.isTlvNotNullAndContainsValue(issuerCodeTableIndexTlv)
                && ("1".equalsIgnoreCase(TagIssuerCodeTableIndex.wrap(issuerCodeTableIndexTlv).getValueAsString()))) {
            applicationName = TagPreferredApplicationNameISOLatin1.wrap(preferredApplicationNameTlv).getValueAsString();
        } else if (TLVHelper.isTlvNotNullAndContainsValue(applicationLabelTlv)) {
            applicationName = TagApplicationLabelISOLatin1.wrap(applicationLabelTlv).getValueAsString();
        } else if (aid != null) {
            // Both masked values come from the IccInformation, so they are whatever
            // extractGenericDataToIccInformation stored there before this call.
            applicationName = CardHelper.nameForAID(aid, iccWrapper.getIccInformation().getMaskedAccountNumber(), iccWrapper.getIccInformation().getMaskedTrack2());
        }

        // The setters run only for values that were found, so a wrapper keeps any identifier or
        // name it already had when the list lacks them.
        if (aid != null) {
            iccWrapper.setApplicationIdentifier(aid);
        }

        if (applicationName != null) {
            iccWrapper.setApplicationName(applicationName);
        }
    }

    /**
     * Each field here is written only when its tag is present, except the cardholder name, which
     * is always written.
     */
    public static void extractGenericDataToIccInformation(IccInformation iccInformation, List<TlvObject> tlvObjects) {
        PrimitiveTlv applicationPrimaryAccountNumberSequenceNumberTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationPrimaryAccountNumberSequenceNumber.TAG_BYTES, tlvObjects);
        if (applicationPrimaryAccountNumberSequenceNumberTlv != null) {
            iccInformation.setCardSequenceNumber(TagApplicationPrimaryAccountNumberSequenceNumber.wrap(applicationPrimaryAccountNumberSequenceNumberTlv).getValueAsString());
        }

        PrimitiveTlv applicationExpiryDateTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationExpiryDate.TAG_BYTES, tlvObjects);
        if (applicationExpiryDateTlv != null) {
            // The standard expiry format is tried first; an IllegalArgumentException switches to
            // the Cartes Bancaires extended format on the same TLV, and if that also throws, the
            // expiration date is left as it was.
            try {
                iccInformation.setExpirationDate(TagApplicationExpiryDate.wrap(applicationExpiryDateTlv).getExpiryDate());
            } catch (IllegalArgumentException e) {
                // fall back to the Cartes Bancaires extended expiry date format
                try {
                    iccInformation.setExpirationDate(TagApplicationExpiryDateCartesBancaires.wrap(applicationExpiryDateTlv).getExtendedExpiryDate());
                } catch (IllegalArgumentException e2) {
                    // ignore
                }
            }
        }

        String cardholderName = null;
        // The extended name has priority; only the basic-name path below catches
        // IllegalArgumentException, logs it and leaves the name null.
        PrimitiveTlv cardholderNameExtendedTlv = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderNameExtended.TAG_BYTES, tlvObjects);
        if (cardholderNameExtendedTlv != null) {
            cardholderName = TagCardholderNameExtended.wrap(cardholderNameExtendedTlv).getValueAsString();
        }

        if (cardholderName == null) {
            PrimitiveTlv cardholderNameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderName.TAG_BYTES, tlvObjects);
            try {
                if (cardholderNameTlv != null) {
                    cardholderName = TagCardholderName.wrap(cardholderNameTlv).getValueAsString();
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Error extracting TagCardholderName -> cardholderName will be null", e);
            }
        }
        // Called even when both tags are missing, so a null here clears any name set earlier.
        iccInformation.setCardholderName(cardholderName);

        PrimitiveTlv track2EquivalentDataTlv = TLVHelper.findFirstPrimitiveItemInArray(TagTrack2EquivalentData.TAG_BYTES, tlvObjects);
        if (track2EquivalentDataTlv != null) {
            // Track 2 and the PAN are masked with CardHelper before they are stored; the unmasked
            // strings are not kept in IccInformation.
            iccInformation.setMaskedTrack2(CardHelper.maskTrack2Data(TagTrack2EquivalentData.wrap(track2EquivalentDataTlv).getValueAsString()));
        }

        PrimitiveTlv applicationPrimaryAccountNumberTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationPrimaryAccountNumber.TAG_BYTES, tlvObjects);
        if (applicationPrimaryAccountNumberTlv != null) {
            iccInformation.setMaskedAccountNumber(CardHelper.maskAccountNumber(TagApplicationPrimaryAccountNumber.wrap(applicationPrimaryAccountNumberTlv).getValueAsString()));
        }
    }

    /**
     * Returns the CID built from the first matching tag, or null when no such tag has a value.
     */
    public static CryptogramInformationData getCryptogramInformationData(List<TlvObject> tlvObjects) {
        // The stripped copy feeds only the log text; the lookup below still searches the full
        // list.
        TlvObject[] tlvObjectsWithoutPrivateTags = TLVHelper.stripAllPrivateTags(tlvObjects);
        PrimitiveTlv primitiveDataTlv = TLVHelper.findFirstPrimitiveItemInArray(TagCryptogramInformationData.TAG_BYTES, tlvObjects);
        if (TLVHelper.isTlvNotNullAndContainsValue(primitiveDataTlv)) {
            byte[] primitiveData = primitiveDataTlv.getValue();
            // Only the first value byte is handed to CryptogramInformationData; any further bytes
            // are ignored.
            CryptogramInformationData cryptogramInformationData = new CryptogramInformationData(primitiveData[0]);
            // An RFU type is logged as a warning but still returned, so callers must check the
            // type themselves.
            if (cryptogramInformationData.getType() == ApplicationCryptogramType.RFU) {
                Log.w(TAG, "Only RFU CID found in tlv objects " + Arrays.toString(tlvObjectsWithoutPrivateTags));
            }
            return cryptogramInformationData;
        }

        String message = "No CID found in tlv objects " + Arrays.toString(tlvObjectsWithoutPrivateTags);
        return null;
    }

}
