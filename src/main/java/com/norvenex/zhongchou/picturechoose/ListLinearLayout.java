/*
 * A folder list that builds one child view per FolderAdapter item and reports taps by position to
 * an OnFolderSelectListener. Each populate call drops the old children and replaces the listener,
 * so the rows and the callback always match the latest adapter.
 */
package com.norvenex.zhongchou.picturechoose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ListLinearLayout extends com.dranenor.zhongchou.picturechoose.ListLinearLayout {

    private Context context;

    public ListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ListLinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    private OnFolderSelectListener listener;

    /**
     * 绑定数据
     */
    public void populate(FolderAdapter folderAdapter,
                         OnFolderSelectListener listener) {
        this.listener = listener;
        int count = folderAdapter.getCount();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            // No recycled view or parent is passed, so the adapter must build each row itself.
            View view = folderAdapter.getView(i, null, null);
            view.setOnClickListener(new ItemClickListener(folderAdapter, i));
            addView(view, i);
        }
    }

    /**
     * 目录选择监听
     *
     */
    public interface OnFolderSelectListener {
        public void onFolderSelected(FolderAdapter folderAdapter, int which);
    }

    /**
     * 列表点击事件
     *
     */
    class ItemClickListener implements OnClickListener {

        private FolderAdapter folderAdapter;
        private int position;

        public ItemClickListener(FolderAdapter folderAdapter, int position) {
            this.folderAdapter = folderAdapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reads the field at click time, so a listener replaced by a later populate receives
            // the clicks.
            listener.onFolderSelected(folderAdapter, position);
        }

    }

}
