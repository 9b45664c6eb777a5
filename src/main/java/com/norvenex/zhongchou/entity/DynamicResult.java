/*
 * Result wrapper whose data field is a list of DynamicInfo posts.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class DynamicResult extends Result {
    public List<DynamicInfo> data;
}
