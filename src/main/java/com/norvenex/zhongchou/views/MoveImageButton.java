/*
 * ImageButton subclass with only the XML-inflation constructor, which passes context and
 * attributes straight through.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MoveImageButton extends ImageButton{


	public MoveImageButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
