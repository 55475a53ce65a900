package io.mpos.paymentdetails;

/**
 * Read-only view of a PIN request: its status, the PIN type and how many digits the customer is
 * expected to enter.
 */
public interface PinInformation {

	public enum PinType {
		ONLINE, OFFLINE, ANY
	}

	/**
	 * @return The status of the pin requirement or if it is coming from a pin bypass, which is explained by {@link PinInformationStatus}.
	 */
	public PinInformationStatus getStatus();

	/**
	 * @return The requested pin type, defined by {@link PinInformation.PinType}.
	 */
	public PinType getType();

	/**
	 * @return The amount of pin digits expected from the customer.
	 */
	int getDigits();

}
