/*
 * Shows the first path from the picture_list extra in a CropImageView and wires cancel and confirm
 * to CropClickListener. setOutput is given 250 by 250 before the bitmap is set, and
 * swipeBackLayout.enabled is cleared from onStart until onStop.
 */
package com.norvenex.zhongchou.picturechoose;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.telrodex.util.BitmapUtils;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.views.CropImageView;

import java.util.List;

//图片裁剪页面
public class CropImageActivity extends BaseActivity {

    /**
     * 要裁剪的图片路径
     */
    List<String> pictureList;

    CropImageView cropView;

    private Button cancelButton, confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);

        // The list must hold at least one entry, since initViews reads index 0.
        pictureList = (List<String>) this.getIntent().getSerializableExtra("picture_list");

        initViews();
    }

    private void initViews() {
        cropView = (CropImageView) findViewById(R.id.cropImg);
        cancelButton = (Button) findViewById(R.id.crop_cancel);
        confirmButton = (Button) findViewById(R.id.crop_confirm);

        //设置图片大小
        cropView.setOutput(250, 250);

        // With an empty first path no image is set and the buttons get no listener.
        if (!TextUtils.isEmpty(pictureList.get(0))) {
            Bitmap bitmap = BitmapUtils.decodeFile(pictureList.get(0));
            cropView.setImageBitmap(bitmap);

            // clickListener is a field initialiser, so it exists before onCreate runs.
            cancelButton.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop, so the flag is off only while this screen is visible.
        swipeBackLayout.enabled = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        swipeBackLayout.enabled = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 取消和确定按钮的点击监听
     */
    private View.OnClickListener clickListener = new CropClickListener(this);
}
