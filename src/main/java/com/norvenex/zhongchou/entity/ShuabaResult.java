/*
 * Result subtype whose data field carries a list of ShuabaInfo posts.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class ShuabaResult extends Result {

	public List<ShuabaInfo> data;

}
