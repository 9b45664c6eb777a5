/* Stand-in for the NIM UIKit friend cache (not served): friend changes come from the NIM cloud, which can't be had,
 * so the observers are accepted and never called. */
package com.netease.nim.uikit.cache;

import java.util.List;

public class FriendDataCache {
	private static final FriendDataCache instance = new FriendDataCache();

	public static FriendDataCache getInstance() {
		return instance;
	}

	public void registerFriendDataChangedObserver(FriendDataChangedObserver observer, boolean register) {
	}

	public interface FriendDataChangedObserver {
		void onAddedOrUpdatedFriends(List<String> accounts);

		void onDeletedFriends(List<String> accounts);

		void onAddUserToBlackList(List<String> account);

		void onRemoveUserFromBlackList(List<String> account);
	}
}
