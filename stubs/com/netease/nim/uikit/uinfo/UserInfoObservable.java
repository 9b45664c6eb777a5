/* Stand-in for the NIM UIKit user-info observable (not served): only the observer type the app implements. */
package com.netease.nim.uikit.uinfo;

import java.util.List;

public class UserInfoObservable {

	public interface UserInfoObserver {
		void onUserInfoChanged(List<String> accounts);
	}
}
