/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.bean;

/** What a share was made under: the descriptor of its service. */
public class SocializeEntity {
	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}
}
