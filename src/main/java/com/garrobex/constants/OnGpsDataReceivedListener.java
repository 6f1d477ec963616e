/*
 * Callback that takes a byte buffer with its valid length and returns an int.
 */
package com.garrobex.constants;

public interface OnGpsDataReceivedListener {
	public int OnGpsDataReceived(byte[] data, int length);
}
