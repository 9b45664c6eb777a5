/* Stand-in for the Tencent MTA statistics SDK (not served): only the members this app calls; it records and sends nothing. */
package com.tencent.stat;

public class MtaSDkException extends Exception {
	private static final long serialVersionUID = 1L;

	public MtaSDkException(String msg) {
		super(msg);
	}
}
