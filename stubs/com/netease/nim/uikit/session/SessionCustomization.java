/* Stand-in for the NIM UIKit session customization (not served): the extra actions of a chat (the input panel's
 * buttons) and its result hook. */
package com.netease.nim.uikit.session;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {

	public ArrayList<BaseAction> actions;

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
