/*
 * Holds one tag's fixed data (text, popularity, url) and the values TagCloud rewrites on every
 * create and update: the 3D position, its 2D projection, the scale, the colour and the alpha. Tag
 * computes nothing itself. Until TagCloud sets them, the position is 0, the scale is 1, and the
 * colour is opaque white.
 */
package com.zentania.tagin;

/**
 * 标签云里的一个标签：文字、热度、点击时交给调用者的url；TagCloud算出它在球面上的位置、投影、大小和颜色
 */
public class Tag {
	private String text;
	private String url;
	private int popularity;
	private int textSize;
	private int paramNo;
	/**
	 * Relative to the sphere's centre. In TagCloud's projection a positive z is farther from the
	 * viewer.
	 */
	private float locX, locY, locZ;
	/**
	 * Screen offsets from the centre, already scaled for perspective.
	 */
	private float loc2DX, loc2DY;
	private float scale = 1f;
	private float colorR = 1f, colorG = 1f, colorB = 1f, alpha = 1f;

	public Tag(String text, int popularity, String url) {
		this.text = text;
		this.popularity = popularity;
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public int getPopularity() {
		return popularity;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getParamNo() {
		return paramNo;
	}

	public void setParamNo(int paramNo) {
		this.paramNo = paramNo;
	}

	public float getLocX() {
		return locX;
	}

	public float getLocY() {
		return locY;
	}

	public float getLocZ() {
		return locZ;
	}

	public void setLoc(float x, float y, float z) {
		locX = x;
		locY = y;
		locZ = z;
	}

	public float getLoc2DX() {
		return loc2DX;
	}

	public float getLoc2DY() {
		return loc2DY;
	}

	public void setLoc2D(float x, float y) {
		loc2DX = x;
		loc2DY = y;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getColorR() {
		return colorR;
	}

	public float getColorG() {
		return colorG;
	}

	public float getColorB() {
		return colorB;
	}

	public void setColor(float r, float g, float b) {
		colorR = r;
		colorG = g;
		colorB = b;
	}

	/** 0到1，越靠后越淡 */
	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
}
