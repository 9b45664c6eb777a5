/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.bean;

/** The platforms the app names; GENERIC is the share board, where no platform was picked. */
public enum SHARE_MEDIA {
	WEIXIN, GENERIC
}
