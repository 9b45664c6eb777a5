package com.norvenex.zhongchou.utils;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码（zxing），识别结果由调用者发给 handler
 */
public class ZxingUtils {

	private Handler handler;

	public ZxingUtils(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 识别图片中的二维码或条码，没有时返回 null
	 */
	public Result scanningImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * 识别结果的文字：按 ISO-8859-1 读出的中文按 UTF-8 重新解码
	 */
	public String recode(Result result) {
		String str = result.getText();
		if (Charset.forName("ISO-8859-1").newEncoder().canEncode(str)) {
			return new String(str.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("UTF-8"));
		}
		return str;
	}
}
