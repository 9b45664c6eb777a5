/*
 * Result subtype whose data field carries a list of HomeSpliderInfo entries.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class HomeSpliderResult extends Result {

	public List<HomeSpliderInfo> data;

}
