/*
 * Lets the user pick pictures from a strip of up to five recent thumbnails, a camera tile and a
 * folder list, with behaviour set by the choose_pic_by extra stored in the static chooseMode.
 * onStart calls loadPictures each time the screen becomes visible, rescanning and redrawing
 * thumbnails and folders from the shared selectedPictures list. Taps go through
 * PictureClickListener, which enforces single or capped multi-selection and may open
 * CropImageActivity; choosing a folder opens ChoosePathActivity. Camera and preview results return
 * through onActivityResult, where a REQUEST_PREVIEW result is relayed to this screen's caller
 * before it finishes.
 */
package com.norvenex.zhongchou.picturechoose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WriteWordActivity;
import com.norvenex.zhongchou.image.ImageLoader;
import com.norvenex.zhongchou.skill.SkillPubActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 从手机中选择图片
 *
 */
public class ChoosePicActivity extends BaseActivity implements
        ListLinearLayout.OnFolderSelectListener {

    /**
     * 选择图片方式
     */
    public static int chooseMode = -1;
    /**
     * Request codes; REQUEST_PREVIEW's 5 is also the code ChoosePathActivity relays, so the two
     * must stay equal.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PREVIEW = 5;

    /**
     * 图片列表
     */
    private List<String> pictures;

    /**
     * 文件夹列表
     */
    private List<FolderItem> folders;

    /**
     * 拍照图片的缓存地址
     */
    String cameraPath;

    /**
     * 列表图片的大小
     */
    private int itemWidth, itemHeight;

    private ImageLoader imageTaskHelper;
    /**
     * Created in onCreate with 3 and a LIFO queue type; loadPictures uses it for the thumbnail
     * strip.
     */
    private AsyncLoader imageLoader;

    private LinearLayout backLayout;
    private ScrollView scrollView;

    private FrameLayout takePictureLayout;
    private FrameLayout pictureLayout1, pictureLayout2, pictureLayout3,
            pictureLayout4, pictureLayout5;
    private ImageView picture1, picture2, picture3, picture4, picture5;
    private ImageView pictureCheck1, pictureCheck2, pictureCheck3,
            pictureCheck4, pictureCheck5;
    private ListLinearLayout pathLayout;
    private TextView previewView, confirmView;

    /**
     * The three lists are filled in matching order, so index i of each refers to the same
     * thumbnail slot.
     */
    private List<FrameLayout> pictureLayouts;
    private List<ImageView> pictureViews;
    private List<ImageView> pictureChecks;

    /**
     * 图片扫描器
     */
    private PathScanner pathScanner;

    /**
     * 已选择的路径
     */
    List<String> selectedPictures = new LinkedList<String>();

    /**
     * Slot index of the thumbnail that holds the single-mode selection, or -1 when none of the
     * five does.
     */
    private int lastSelectedIndex = -1;

    /**
     * 返回、拍照、预览和确定按钮的点击监听
     */
    private View.OnClickListener clickListener = new ChoosePicClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_picture_choose);
        // Stored statically before initViews, so the preview-button check there and
        // ChoosePathActivity see this launch's mode; it is -1 if the extra is absent.
        chooseMode = getIntent().getIntExtra("choose_pic_by", -1);
        ScreenUtils.setStatusBar(this);
        initSize();

        pathScanner = new PathScanner(this);
        initViews();

        imageLoader = AsyncLoader.create(3, AsyncLoader.QueueType.LIFO);
        imageTaskHelper = new ImageLoader(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here, not in onCreate, rebuilds thumbnails and check marks from selectedPictures
        // each time the user comes back from another screen.
        loadPictures();
    }

    /**
     * 设置相关大小
     */
    public void initSize() {
        itemWidth = ScreenUtils.getScreenWidth() / 3;
        itemHeight = itemWidth;
    }

    /**
     * 设置图片的大小
     */
    public void setItemSize(FrameLayout view) {
        // Forces the tile to the square cell size computed in initSize.
        ViewGroup.LayoutParams mParams = view.getLayoutParams();
        mParams.width = itemWidth;
        mParams.height = itemHeight;
        view.setLayoutParams(mParams);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.cp_layout_back);
        scrollView = (ScrollView) findViewById(R.id.cp_scrollview);
        takePictureLayout = (FrameLayout) findViewById(R.id.cp_take_picture);
        pictureLayout1 = (FrameLayout) findViewById(R.id.cp_picture_1);
        pictureLayout2 = (FrameLayout) findViewById(R.id.cp_picture_2);
        pictureLayout3 = (FrameLayout) findViewById(R.id.cp_picture_3);
        pictureLayout4 = (FrameLayout) findViewById(R.id.cp_picture_4);
        pictureLayout5 = (FrameLayout) findViewById(R.id.cp_picture_5);
        picture1 = (ImageView) findViewById(R.id.picture1);
        picture2 = (ImageView) findViewById(R.id.picture2);
        picture3 = (ImageView) findViewById(R.id.picture3);
        picture4 = (ImageView) findViewById(R.id.picture4);
        picture5 = (ImageView) findViewById(R.id.picture5);
        pictureCheck1 = (ImageView) findViewById(R.id.picture_check1);
        pictureCheck2 = (ImageView) findViewById(R.id.picture_check2);
        pictureCheck3 = (ImageView) findViewById(R.id.picture_check3);
        pictureCheck4 = (ImageView) findViewById(R.id.picture_check4);
        pictureCheck5 = (ImageView) findViewById(R.id.picture_check5);
        pathLayout = (ListLinearLayout) findViewById(R.id.cp_path_layout);
        previewView = (TextView) findViewById(R.id.cp_preview);
        confirmView = (TextView) findViewById(R.id.cp_confirm);

        // Modes 2 and 3 hide preview; they are single-select modes that send the pick to cropping
        // instead.
        if (chooseMode == 2 || chooseMode == 3) {
            previewView.setVisibility(View.GONE);
        }

        setItemSize(takePictureLayout);
        setItemSize(pictureLayout1);
        setItemSize(pictureLayout2);
        setItemSize(pictureLayout3);
        setItemSize(pictureLayout4);
        setItemSize(pictureLayout5);

        pictureLayouts = new ArrayList<FrameLayout>();
        pictureLayouts.add(pictureLayout1);
        pictureLayouts.add(pictureLayout2);
        pictureLayouts.add(pictureLayout3);
        pictureLayouts.add(pictureLayout4);
        pictureLayouts.add(pictureLayout5);

        pictureViews = new ArrayList<ImageView>();
        pictureViews.add(picture1);
        pictureViews.add(picture2);
        pictureViews.add(picture3);
        pictureViews.add(picture4);
        pictureViews.add(picture5);

        pictureChecks = new ArrayList<ImageView>();
        pictureChecks.add(pictureCheck1);
        pictureChecks.add(pictureCheck2);
        pictureChecks.add(pictureCheck3);
        pictureChecks.add(pictureCheck4);
        pictureChecks.add(pictureCheck5);

        // Back, camera, preview and confirm share one listener, created when the field is
        // initialised before onCreate.
        backLayout.setOnClickListener(clickListener);
        takePictureLayout.setOnClickListener(clickListener);
        previewView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
    }

    /**
     * 加载图片
     */
    public void loadPictures() {
        // Scans up to 100 recent paths; only the first five reach the strip, but the full count
        // and the first path feed the recent folder entry.
        pictures = pathScanner.scanRecent(100);
        // Reset before the loop so it ends at the last selected slot found, or -1.
        lastSelectedIndex = -1;
        if (pictures.size() > 0) {
            // Caps the strip at five slots, for example 3 pictures fill slots 0 to 2.
            int loadNum = pictures.size() < 5 ? pictures.size() : 5;
            for (int i = 0; i < loadNum; i++) {
                pictureLayouts.get(i).setVisibility(View.VISIBLE);
                if (selectedPictures.contains(pictures.get(i))) {
                    pictureChecks.get(i).setVisibility(View.VISIBLE);
                    pictureViews.get(i).setColorFilter(Color.parseColor("#77000000"));
                    lastSelectedIndex = i;
                } else {
                    pictureChecks.get(i).setVisibility(View.GONE);
                    pictureViews.get(i).setColorFilter(null);
                }
                imageLoader.loadImage(pictures.get(i), pictureViews.get(i),
                        itemWidth, itemHeight);
                // A new listener per load binds the slot to the path now shown there.
                pictureViews.get(i).setOnClickListener(
                        new PictureClickListener(i));
            }
        }

        folders = new ArrayList<FolderItem>();
        if (pictures.size() > 0) {
            // Entry 0 is always the recent-photo pseudo folder, which onFolderSelected treats as
            // is_last; with no pictures it has count 0 and a null cover.
            folders.add(new FolderItem("最近照片", pictures.size(), pictures.get(0)));
        } else {
            folders.add(new FolderItem("最近照片", pictures.size(), null));
        }
        folders.addAll(pathScanner.scanFolders());
        FolderAdapter folderAdapter = new FolderAdapter(this, folders,
                ScreenUtils.getScreenWidth());
        // populate replaces all folder rows and registers this activity for their clicks.
        pathLayout.populate(folderAdapter, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void updateButtons() {
        int selectedLength = selectedPictures.size();
        if (selectedLength > 0) {
            // Full-width brackets are used: two selected gives 预览（2）.
            previewView.setText("预览（" + selectedLength + "）");
            confirmView.setText("确定（" + selectedLength + "）");
        } else {
            previewView.setText("预览");
            confirmView.setText("确定");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            List<String> list = new LinkedList<String>();
            switch (requestCode) {
                case REQUEST_CAPTURE:
                    // cameraPath is added only when set, so the preview may open with an empty
                    // list.
                    if (cameraPath != null) {
                        list.add(cameraPath);
                    }
                    Intent intent = new Intent();
                    intent.setClass(ChoosePicActivity.this, PicturePreviewActivity.class);
                    intent.putExtra("picture_list", (Serializable) list);
                    // In mode 4 the preview runs for a result, so its choice comes back under
                    // REQUEST_PREVIEW and is relayed; other modes just show it.
                    if (chooseMode == 4) {
                        startActivityForResult(intent, REQUEST_PREVIEW);
                    } else {
                        startActivity(intent);
                    }
                    // Asks the media scanner to index the new file so the media store picks up the
                    // new photo.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + cameraPath)));
                    break;
                case REQUEST_PREVIEW:
                    // Passes the data from the preview or folder screen to this activity's caller
                    // and closes the chooser.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 压缩bitmap方法
     */
    public Bitmap compressBitmap(Bitmap image) {
        // The first encode at quality 100 only measures the size; the loop below re-encodes
        // smaller if needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        MyApplication.log("BitmapUtil", "图片大小》》》》" + baos.toByteArray().length / 1024);
        int options = 100;
        // The size is in whole KB, so the loop stops below 103,424 bytes (101 x 1024), or after
        // quality 0 has been tried. The first
        // pass encodes at 100 again, then 90, 80, and so on.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        MyApplication.log("BitmapUtil", "压缩后的图片大小》》》》" + baos.toByteArray().length / 1024);
        // Decodes the final bytes into a new bitmap, so the result carries the JPEG loss of the
        // last quality used.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * 图片选择单击监听
     *
     */
    class PictureClickListener implements View.OnClickListener {

        private int position;
        private String path;

        public PictureClickListener(int position) {
            this.position = position;
            // The path is read once at construction; loadPictures makes a new listener whenever
            // the slot's picture changes.
            this.path = pictures.get(position);
        }

        @Override
        public void onClick(View v) {
            // A tap on a selected picture removes it and clears its mark and tint in every mode.
            if (selectedPictures.contains(path)) {
                selectedPictures.remove(path);
                pictureChecks.get(position).setVisibility(View.GONE);
                pictureViews.get(position).setColorFilter(null);
            } else {
                // 单选模式
                if (chooseMode == 0 || chooseMode == 2 || chooseMode == 3
                        || chooseMode == 5) {
                    // Single mode keeps one entry: the new path goes to the front and the old one
                    // is dropped, for example [A] becomes [B, A] and then [B].
                    selectedPictures.add(0, path);
                    pictureChecks.get(position).setVisibility(View.VISIBLE);
                    pictureViews.get(position).setColorFilter(
                            Color.parseColor("#77000000"));
                    if (selectedPictures.size() > 1) {
                        selectedPictures.remove(1);
                        // The old mark is cleared only when the old pick sat in one of the five
                        // slots.
                        if (lastSelectedIndex >= 0) {
                            pictureChecks.get(lastSelectedIndex).setVisibility(
                                    View.GONE);
                            pictureViews.get(lastSelectedIndex).setColorFilter(null);
                        }
                    }
                    lastSelectedIndex = position;
                    // Modes 2, 3 and 5 go straight to cropping with the one-element list; mode 0
                    // just keeps the selection.
                    if (chooseMode != 0) {
                        Intent intent = new Intent();
                        intent.setClass(ChoosePicActivity.this,
                                CropImageActivity.class);
                        intent.putExtra("picture_list",
                                (Serializable) selectedPictures);
                        startActivity(intent);
                    }
                    return;
                } else if (chooseMode == 1
                        && WriteWordActivity.pathsList1.size()
                        + selectedPictures.size() == 9) {
                    // Mode 1 adds the paths already in WriteWordActivity.pathsList1 to the current
                    // picks; when the sum equals 9 a new pick is refused, for example 7 already
                    // added plus 2 picked.
                    ToastUtils.show(ChoosePicActivity.this, "说说最多只能发表九张图片");
                    return;
                } else if (chooseMode == 4
                        && (SkillPubActivity.uploadedPaths.size()
                        + selectedPictures.size() == 4)) {
                    // Mode 4 applies the same check against SkillPubActivity.uploadedPaths, with a
                    // total of 4.
                    ToastUtils.show(ChoosePicActivity.this, "发布技能只能上传四张图片");
                    return;
                }
                // Multi-select appends, so selection order is kept.
                selectedPictures.add(path);
                pictureChecks.get(position).setVisibility(View.VISIBLE);
                pictureViews.get(position).setColorFilter(
                        Color.parseColor("#77000000"));
            }
            updateButtons();
        }
    }

    @Override
    public void onFolderSelected(FolderAdapter folderAdapter, int which) {
        Intent intent = new Intent();
        intent.setClass(ChoosePicActivity.this, ChoosePathActivity.class);
        // Row 0 is the recent-photo entry, so it needs no folder path; other rows pass their
        // folder's path.
        if (which == 0) {
            intent.putExtra("is_last", true);
        } else {
            intent.putExtra("is_last", false);
            intent.putExtra("parent_path", folderAdapter.getFolder(which).getPath());
        }
        // Mode 4 waits for the folder screen's result, which arrives as REQUEST_PREVIEW and is
        // relayed onward.
        if (chooseMode == 4) {
            startActivityForResult(intent, REQUEST_PREVIEW);
        } else {
            startActivity(intent);
        }
    }

}
