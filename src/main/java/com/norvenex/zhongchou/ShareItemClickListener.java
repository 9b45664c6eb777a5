/*
 * On a row click, takes the URL at the same position in siteUrls and stores it through
 * ShareUrlActivity.setShareContent. It then opens WebViewActivity on that URL with tag 11 and
 * title 浏览. siteUrls must follow the list's row order.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点一个网站：记下它的网址，打开网页浏览；回到分享界面时把网址交回聊天
 */
class ShareItemClickListener implements AdapterView.OnItemClickListener {
	private final ShareUrlActivity activity;

	ShareItemClickListener(ShareUrlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url = activity.siteUrls[position];
		ShareUrlActivity.setShareContent(url, null);
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("tag", 11);
		intent.putExtra("title", "浏览");
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
