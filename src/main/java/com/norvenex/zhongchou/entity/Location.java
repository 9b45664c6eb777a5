/*
 * Immutable position whose latitude, longitude and address are set once in the constructor. Only
 * lat and lng have getters.
 */
package com.norvenex.zhongchou.entity;

/**
 * 定位结果，用 MyApplication.saveObject 存为 "LOCATION"
 */
public class Location extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private double lat;
	private double lng;
	private String address;

	public Location(double lat, double lng, String address) {
		this.lat = lat;
		this.lng = lng;
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
