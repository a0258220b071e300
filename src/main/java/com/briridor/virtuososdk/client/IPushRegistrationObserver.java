package com.briridor.virtuososdk.client;

/**
 * Told which push service the device offers once push registration has been asked for.
 */
public interface IPushRegistrationObserver
{
	/**
	 * @param serviceType the push service found: 0 none, 1 ADM, 2 FCM.
	 * @param availabilityCode -1 when no service is usable, 0 when ADM is supported, else the
	 *                         Google Play Services availability code.
	 */
	void onServiceAvailabilityResponse(int serviceType, int availabilityCode);
}
