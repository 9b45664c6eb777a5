/*
 * Result wrapper whose data field is a list of NearUser entries.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class ConcernResult extends Result {
    public List<NearUser> data;
}
