/*
 * Checks that the build's resources and the entity parsers work under Robolectric. A layout from
 * the emptylayout library inflates with its text, and that library's R id for textViewMessage has
 * the same value as the app's. JSON strings are parsed into entity classes, both single objects
 * and a list typed with a TypeToken, and malformed JSON must yield null rather than throw.
 */
package com.norvenex.zhongchou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.norvenex.zhongchou.entity.BaseEntity;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.VersionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The build: manifest, aapt's R and resource apk reach Robolectric; the entity base classes parse JSON. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	@Test
	public void libraryLayoutInflatesUnderItsPinnedIds() {
		View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(com.quadaren.emptylayout.R.layout.view_empty, null);
		TextView message = (TextView) v.findViewById(com.quadaren.emptylayout.R.id.textViewMessage);
		assertEquals("暂无数据", message.getText().toString());
		// Both R classes must hold the same number for textViewMessage, so code using either class
		// finds the same view.
		assertEquals(R.id.textViewMessage, com.quadaren.emptylayout.R.id.textViewMessage);
	}

	@Test
	public void entitiesParseJsonAndBadJsonGivesNull() {
		// parseToT fills the top-level code and the nested data object; code is an Integer, hence
		// intValue.
		VersionResult r = VersionResult.parseToT("{\"code\":0,\"msg\":\"ok\",\"data\":{\"versionCode\":3,\"level\":4}}", VersionResult.class);
		assertEquals(0, r.getCode().intValue());
		assertEquals(3, r.data.versionCode);
		// The TypeToken carries the generic List type that parseToList needs to build Result
		// elements.
		List<Result> list = BaseEntity.parseToList("[{\"code\":-1,\"msg\":\"a\"},{\"code\":2}]", new TypeToken<List<Result>>() {}.getType());
		assertEquals("a", list.get(0).getMsg());
		assertEquals(2, list.get(1).getCode().intValue());
		// Truncated JSON yields null from this BaseEntity and from com.telrodex.bean.BaseEntity
		// alike.
		assertNull(Result.parseToT("{code:", Result.class));
		assertNull(com.telrodex.bean.BaseEntity.parseToT("[1,", Result.class));
	}
}
