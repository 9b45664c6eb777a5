/*
 * Full view of one skill order in SkillOrderDetailResult.data, reusing SkillOrderEntity's Buyer
 * type for both buyer and seller and its SkillMarket for the skill. Adds timing, refund reasons,
 * rating, reply, and call or whiteboard details.
 */
package com.norvenex.zhongchou.entity;

public class SkillOrderDetailEntity extends BaseEntity {

	public long Endtime;
	public String Remarks;
	public long Startime;
	public boolean Audio;
	public SkillOrderEntity.Buyer Seller;
	public String RefundReason; //申请退款的理由
	public float TotalFee;
	public String Id;
	public int Rating;//订单评分，服务结束后出现
	public boolean HasDoReply;
	public SkillOrderEntity.Buyer Buyer;
	public int Count;
	public SkillOrderEntity.SkillMarket SkillMarket;
	public int Status;
	public long Addtime;
	public String RefundRejectReason;
	public boolean Video;
	public boolean WhiteBlank;
	public Reply Reply;
	// 视频、音频通话的房间名
	public String VideoRoomName;
	public String AudioRoomName;
	// 白板地址
	public String WhiteBlankUrl;
	// 订单合同的地址
	public String Contract;
	
	public class Reply extends BaseEntity {

		public String Content;//回复的内容
		public String[] Images;//上传的图片Url
	}
}
