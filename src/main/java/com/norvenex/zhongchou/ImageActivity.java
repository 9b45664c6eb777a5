/*
 * Shows one image for the Score passed in the "score" extra, loading the variant whose file name
 * carries a "480_" prefix from URLs.HOST.
 */
package com.norvenex.zhongchou;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.norvenex.zhongchou.entity.Score;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;

public class ImageActivity extends Activity{
	String url;
	ImageView iv;
	ImageLoader loader;
	private Score score;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		score = (Score) getIntent().getSerializableExtra("score");
		setContentView(R.layout.layout_image);
		iv = (ImageView) findViewById(R.id.iv);
		loader = new ImageLoader(this);
		String thumb = score.getThumb();
		// For "/up/a.jpg" this builds "/up/480_a.jpg"; without a slash, index is -1 and the whole
		// name gets the prefix.
		int index = thumb .lastIndexOf("/");
		String first = thumb.substring(0, index+1);
		
		String last = thumb.substring(index+1, thumb.length());
		last="480_" + last;
		thumb = first + last;
		
		loader.DisplayImage(URLs.HOST + thumb, iv, 0,0,false);
	}

}
