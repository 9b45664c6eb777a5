/*
 * Holds only public fields, plus getId for the Id. The boolean Combined defaults to false.
 */
package com.norvenex.zhongchou.entity;

public class User extends BaseEntity {
	public String Id;
	public String Username;
	public String Nickname;
	public String token;
	public String ticket;
	public boolean Combined;
	public String yunxinToken;

	public String getId() {
		return Id;
	}
}
