/*
 * create must run before update. create places each tag, sets its text size and colour from its
 * popularity, then projects. update only rotates the positions already there and projects again.
 * project re-sorts tagList in place by depth, so the iteration order, and any index into the list,
 * changes after each call.
 */
package com.zentania.tagin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 3D标签云：把标签放在半径为radius的球面上，按热度在textSizeMin..textSizeMax之间定字号、在两种颜色间取色；
 * update按setAngleX/setAngleY（度）转动球体，再把每个标签投影到平面（近大远小、远处更淡）。
 * 遍历顺序由远到近，后面的标签盖在前面的上面。
 */
public class TagCloud implements Iterable<Tag> {
	private final List<Tag> tagList;
	private int radius;
	private final int textSizeMin;
	private final int textSizeMax;
	private float[] tagColor1 = { 0.9f, 0.9f, 0.9f, 1f };
	private float[] tagColor2 = { 1f, 0.5f, 0f, 1f };
	private float angleX;
	private float angleY;

	public TagCloud(List<Tag> tags, int radius, int textSizeMin, int textSizeMax) {
		// The list is copied, so sorting it does not reorder the caller's list. The Tag objects
		// themselves are shared and changed in place.
		this.tagList = new ArrayList<Tag>(tags);
		this.radius = radius;
		this.textSizeMin = textSizeMin;
		this.textSizeMax = textSizeMax;
	}

	/** 放好各标签，定字号和颜色。distrEven为true时均匀铺在球面上，否则随机 */
	public void create(boolean distrEven) {
		int n = tagList.size();
		if (n == 0) {
			return;
		}
		int minPop = Integer.MAX_VALUE;
		int maxPop = Integer.MIN_VALUE;
		for (Tag tag : tagList) {
			minPop = Math.min(minPop, tag.getPopularity());
			maxPop = Math.max(maxPop, tag.getPopularity());
		}
		Random random = new Random();
		for (int i = 0; i < n; i++) {
			double phi;
			double theta;
			if (distrEven) {
				// Each step of 2/n in cos phi marks off an equal-area band from one pole to the
				// other, and theta grows with phi so the points wind around the sphere. For n = 4
				// and i = 0, cos phi = -1 + 1/4 = -0.75.
				phi = Math.acos(-1.0 + (2.0 * (i + 1) - 1.0) / n);
				theta = Math.sqrt(n * Math.PI) * phi;
			} else {
				phi = random.nextDouble() * Math.PI;
				theta = random.nextDouble() * 2 * Math.PI;
			}
			Tag tag = tagList.get(i);
			tag.setLoc((float) (radius * Math.cos(theta) * Math.sin(phi)),
					(float) (radius * Math.sin(theta) * Math.sin(phi)),
					(float) (radius * Math.cos(phi)));
			// Popularity is scaled to 0..1. With sizes 10..20 and popularities 5, 10 and 15, the
			// tag with 10 gets weight 0.5 and size 15. When all popularities are equal, every tag
			// gets weight 1, the largest size and tagColor2.
			float weight = maxPop == minPop ? 1f : (tag.getPopularity() - minPop) / (float) (maxPop - minPop);
			tag.setTextSize(Math.round(textSizeMin + weight * (textSizeMax - textSizeMin)));
			tag.setColor(mix(tagColor1[0], tagColor2[0], weight), mix(tagColor1[1], tagColor2[1], weight),
					mix(tagColor1[2], tagColor2[2], weight));
		}
		project();
	}

	private static float mix(float a, float b, float weight) {
		return a + (b - a) * weight;
	}

	/** 按当前角度转动一步，再投影 */
	public void update() {
		// Angles of 0.01 degrees or less skip the rotation, but the tags are still projected.
		if (Math.abs(angleX) > 0.01f || Math.abs(angleY) > 0.01f) {
			double ax = Math.toRadians(angleX);
			double ay = Math.toRadians(angleY);
			double sinX = Math.sin(ax), cosX = Math.cos(ax);
			double sinY = Math.sin(ay), cosY = Math.cos(ay);
			for (Tag tag : tagList) {
				// 绕X轴
				double y1 = tag.getLocY() * cosX - tag.getLocZ() * sinX;
				// The X rotation runs first. The Y rotation then uses the new z1 together with the
				// original x, and y1 passes through unchanged.
				double z1 = tag.getLocY() * sinX + tag.getLocZ() * cosX;
				// 绕Y轴
				double x2 = tag.getLocX() * cosY + z1 * sinY;
				double z2 = -tag.getLocX() * sinY + z1 * cosY;
				tag.setLoc((float) x2, (float) y1, (float) z2);
			}
		}
		project();
	}

	private void project() {
		// The eye sits at twice the radius. max(radius, 1) keeps depth positive when the radius is
		// 0 or negative.
		float depth = 2f * Math.max(radius, 1);
		for (Tag tag : tagList) {
			// z为正表示在后面：越远越小、越淡
			float per = depth / (depth + tag.getLocZ());
			tag.setLoc2D(tag.getLocX() * per, tag.getLocY() * per);
			tag.setScale(per);
			// per在2/3（最远）到2（最近）之间
			float near = Math.max(0f, Math.min(1f, (per - 2f / 3f) / (4f / 3f)));
			tag.setAlpha(0.3f + 0.7f * near);
		}
		Collections.sort(tagList, new Comparator<Tag>() {
			@Override
			public int compare(Tag a, Tag b) {
				return Float.compare(b.getLocZ(), a.getLocZ());
			}
		});
	}

	@Override
	public Iterator<Tag> iterator() {
		return tagList.iterator();
	}

	public void setAngleX(float angleX) {
		this.angleX = angleX;
	}

	public void setAngleY(float angleY) {
		this.angleY = angleY;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setTagColor1(float[] tagColor1) {
		this.tagColor1 = tagColor1;
	}

	public void setTagColor2(float[] tagColor2) {
		this.tagColor2 = tagColor2;
	}
}
