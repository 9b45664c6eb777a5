/*
 * Result wrapper whose data field is a list of EnterpriseInfo records.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class EnterpriseListResult extends Result {
    private static final long serialVersionUID = 1L;

    public List<EnterpriseInfo> data;

}
