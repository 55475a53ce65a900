/*
 * Narrows a set of card reader interfaces to those the processing options permit. Each interface
 * maps to one or more payment details sources and is kept when any of them is allowed. The input
 * set is only read; a new EnumSet is built and returned.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.provider.ProcessingOptionsContainer;

import java.util.EnumSet;

public class ActiveInterfaceFilter {

	public static EnumSet<ActiveInterface> filterAllowedInterfaces(ProcessingOptionsContainer processingOptions, EnumSet<ActiveInterface> interfaces) {

		// Because the result starts empty, an empty input gives an empty result, and any constant
		// without a case below is left out.
		EnumSet<ActiveInterface> filteredInterfaces = EnumSet.noneOf(ActiveInterface.class);
		for (ActiveInterface interf : interfaces) {
			switch (interf) {
			case MAGSTRIPE:
				if (isMagstripeAllowed(processingOptions)) {
					filteredInterfaces.add(ActiveInterface.MAGSTRIPE);
				}
				break;
			case ICC:
				if (isIccAllowed(processingOptions)) {
					filteredInterfaces.add(ActiveInterface.ICC);
				}
				break;
			case NFC:
				if (isNfcAllowed(processingOptions)) {
					filteredInterfaces.add(ActiveInterface.NFC);
				}
				break;
			}
		}

		return filteredInterfaces;
	}

	private static boolean isNfcAllowed(
			final ProcessingOptionsContainer processingOptions) {
		// NFC counts as allowed when either NFC source is allowed. For example, NFC_ICC allowed
		// alone is enough to keep NFC.
		return processingOptions.isSourceAllowed(PaymentDetailsSource.NFC_MAGSTRIPE)
				|| processingOptions.isSourceAllowed(PaymentDetailsSource.NFC_ICC);
	}

	private static boolean isIccAllowed(
			final ProcessingOptionsContainer processingOptions) {
		return processingOptions.isSourceAllowed(PaymentDetailsSource.ICC);
	}

	private static boolean isMagstripeAllowed(
			final ProcessingOptionsContainer processingOptions) {
		return processingOptions.isSourceAllowed(PaymentDetailsSource.MAGNETIC_STRIPE)
				|| processingOptions.isSourceAllowed(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK);
	}
}
