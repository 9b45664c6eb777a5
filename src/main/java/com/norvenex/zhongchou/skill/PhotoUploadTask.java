/*
 * Runnable that gathers photo paths before a skill is submitted. Paths starting with the host are
 * already on the server, so their relative part goes straight into photosToUpload; the rest are
 * uploaded one by one. If nothing needs uploading it submits directly on the UI thread. Otherwise
 * each upload's reply goes to SkillPubHandler, which submits once the counts match.
 */
package com.norvenex.zhongchou.skill;

import com.norvenex.zhongchou.entity.URLs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 提交前上传图片：已在服务器上的（修改时原有的）直接用它的地址，本地的逐张上传，
 * 结果由 SkillPubHandler 收齐后提交；没有要上传的就直接提交。
 */
public class PhotoUploadTask implements Runnable {
	private SkillPubActivity activity;

	public PhotoUploadTask(SkillPubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<String> files = new ArrayList<String>();
		// The loop iterates over a copy, so changes to the shared static list during the loop do
		// not disturb it.
		for (String path : new ArrayList<String>(SkillPubActivity.uploadedPaths)) {
			if (path.startsWith(URLs.HOST)) {
				// The host prefix is removed, so a server path "HOST/a.jpg" is stored as "/a.jpg",
				// the form upload replies supply.
				activity.photosToUpload.add(path.substring(URLs.HOST.length()));
			} else {
				files.add(path);
			}
		}
		if (files.isEmpty()) {
			// The submit is posted through runOnUiThread, so this task can run off the main
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.submitSkill(activity.photosToUpload);
				}
			});
			return;
		}
		for (String path : files) {
			activity.uploadImage(new File(path));
		}
	}
}
