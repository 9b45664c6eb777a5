/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.media;

/** Something that can go with a share (see UMSocialService.setShareMedia). */
public interface UMediaObject {
}
