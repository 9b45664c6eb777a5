/*
 * Blurs a bitmap with a horizontal box blur that writes its output transposed, so each pair of
 * calls blurs in both directions. Three such pairs approximate a Gaussian blur.
 */
package com.norvenex.zhongchou.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 模糊图片（当作头像背后的背景）：几遍盒式模糊，效果接近高斯模糊
 */
public class GaoSiImg {
	/** 模糊半径（像素） */
	private static final int RADIUS = 8;
	/** 模糊的遍数 */
	private static final int ITERATIONS = 3;

	/** 模糊后的图片；没有图片时返回null */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			blur(inPixels, outPixels, width, height);
			// The width and height arguments are swapped because out holds the transposed image.
			// This second call brings the pixels back to the original layout in inPixels.
			blur(outPixels, inPixels, height, width);
		}
		return new BitmapDrawable(Bitmap.createBitmap(inPixels, width, height, Bitmap.Config.ARGB_8888));
	}

	/** 横向模糊一遍，结果按转置写出，所以连做两遍就是横竖各一遍 */
	private static void blur(int[] in, int[] out, int width, int height) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -RADIUS; k <= RADIUS; k++) {
					// Neighbours past an edge are clamped to the edge pixel, so each average
					// always uses 2*RADIUS+1 = 17 samples.
					int p = in[y * width + Math.min(width - 1, Math.max(0, x + k))];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				int n = 2 * RADIUS + 1;
				// Each ARGB channel, alpha included, is averaged separately and truncated by
				// integer division.
				out[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
