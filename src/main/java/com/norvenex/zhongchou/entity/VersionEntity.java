/*
 * A plain data holder for one app release, extending BaseEntity with public fields and no logic.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class VersionEntity extends BaseEntity {
	/**
	 * 版本
	 */
	public String versionName;
	/**
	 * 版本号
	 */
	public int versionCode;
	
	public int level;
	
	/**
	 * 下载内容
	 */
	public String content;
	
	/**
	 * 下载地址
	 */
	public String apkUrl;
	
}
