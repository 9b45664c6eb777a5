/*
 * Plain holder of a conversation's url, user name, time and content strings.
 */
package com.norvenex.zhongchou.entity;

public class ConversationInfo {

    public String url;
    public String userName;
    public String time;
    public String content;

}
