/* Stand-in for the Alipay alipass SDK (not served): only the members this app calls. */
package com.alipay.alipass.sdk.enums;

/** Kinds of Alipay passes. */
public enum PassType {
	boardingPass, coupon, eventTicket
}
