/*
 * Post entity holding text, image strings, comment and like counts, a comment list, the author, an
 * add time, a HasLike flag and a Loc array.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

import java.util.List;

/**
 * 聊聊实体
 */
public class DynamicInfo extends BaseEntity {
    public String Id;// 聊聊Id
    public String Content;// 聊聊内容
    public String[] Images;// 聊聊图片
    public int CommentCount;// 聊聊评论统计数
    public List<TalkComment> Comments;// 聊聊评论分页
    public UserDynamic User;// 个人用户信息
    public int LikeCount;// 点赞统计数
    public long Addtime;// 添加时间
    public boolean HasLike;
    public double[] Loc;


}
