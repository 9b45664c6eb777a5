/*
 * Subclass of Renter that adds nothing, so it has only Renter's members.
 */
package com.norvenex.zhongchou.entity;

public class Owner extends Renter {

}
