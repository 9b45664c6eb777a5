/*
 * Public-field holder of two strings, uri and UrlClientPhoto.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class PhotoUrl extends BaseEntity {
	public String uri;
	// 上传后客户端用的头像地址
	public String UrlClientPhoto;
}
