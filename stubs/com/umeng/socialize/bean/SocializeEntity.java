/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.bean;

/** What a share was made under. */
public class SocializeEntity {
}
