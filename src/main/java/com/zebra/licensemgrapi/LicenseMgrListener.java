package com.zebra.licensemgrapi;

/**
 * Called with true on connect and false on disconnect.
 */
public interface LicenseMgrListener {
		
	/**
     * <p>
     * This interface provides the connection status to LicenseMgrService
	 *  @param isConnected : TRUE if bound to the LicenseManager Service, else FALSE
     */
	public void LicenseMgrServiceConnectionStatus(Boolean isConnected);
}
