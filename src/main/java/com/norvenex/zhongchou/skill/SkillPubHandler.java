/*
 * Handler for photo upload replies. Only message 22 counts: arg1 carries the upload result code
 * and obj the server reply. A successful reply's image path is added to photosToUpload. When that
 * list is as long as uploadedPaths, the skill is submitted. Any failure closes the progress dialog
 * and asks the user to retry.
 */
package com.norvenex.zhongchou.skill;

import android.os.Handler;
import android.os.Message;

import com.norvenex.zhongchou.entity.ImageUrlResult;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.UploadImgUtil;
import com.norvenex.zhongchou.utils.ValidUtils;
import com.telrodex.util.ToastUtils;

/**
 * 图片上传的结果（消息 22：arg1 上传结果码，obj 服务器的回复）：收下图片地址，全部传完后提交技能
 */
public class SkillPubHandler extends Handler {
	private SkillPubActivity activity;

	public SkillPubHandler(SkillPubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 22) {
			return;
		}
		ImageUrlResult result = null;
		if (msg.arg1 == UploadImgUtil.UPLOAD_SUCCESS_CODE) {
			// The reply is parsed only when arg1 is the success code. Otherwise result stays null
			// and the check below treats it as a failure.
			result = ImageUrlResult.parseToT(RequestUtils.decryptResponse(activity, ResponseDecoder.decode(String.valueOf(msg.obj))),
					ImageUrlResult.class);
		}
		if (!ValidUtils.isValid(result) || result.getCode() != 0) {
			activity.cancelProgressDialog();
			ToastUtils.showToast(activity, "图片上传失败，请重试");
			return;
		}
		activity.photosToUpload.add(result.data);
		// For example, with three paths, one already on the server, the list starts at 1 and the
		// second upload reply brings it to 3, which triggers the submit. This works only if
		// photosToUpload started empty for this submit.
		if (activity.photosToUpload.size() == SkillPubActivity.uploadedPaths.size()) {
			activity.submitSkill(activity.photosToUpload);
		}
	}
}
