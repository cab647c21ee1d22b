/*
 * Picker screen that queries image paths from MediaStore, shows them in a three-column grid,
 * toggles a choice on each tap up to the limit from the intent and returns the choices in tap
 * order. mSelected is the one state the parts share: the tap handler changes it, each bind reads
 * it to set the check box, and done returns it.
 */
package com.tordavia.basekit.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tordavia.basekit.R;
import com.tordavia.basekit.loader.ImageHelper;
import com.tordavia.basekit.loader.LoaderOptions;

import java.util.ArrayList;

/**
 * 设备图片网格（新的在前），点击选中或取消，完成时返回所选路径
 */
public class MultiImageSelectorActivity extends AppCompatActivity {
    /**
     * A list rather than a set, so the result keeps the order of taps.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        // Falls back to 1 when the activity is started without the extra.
        final int max = getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 1);
        // Queried on the main thread before the grid is built; the list stays fixed while the
        // screen is open.
        final ArrayList<String> images = queryImages();
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.mis_item_image, images) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Set on every bind, since recycled cells would otherwise keep the check of an
                // earlier image.
                helper.<CheckBox>getView(R.id.mis_check).setChecked(mSelected.contains(item));
                ImageHelper.getInstance().loadImage(helper.getView(R.id.mis_image), item,
                        LoaderOptions.getBuilder().centerCrop().build());
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            String path = images.get(position);
            // remove returns true for a path already chosen, which is then dropped; otherwise the
            // path is added only while under the limit. With max 2 and two chosen, a third new tap
            // changes nothing, though the row is still rebound.
            if (!mSelected.remove(path) && mSelected.size() < max) {
                mSelected.add(path);
            }
            a.notifyItemChanged(position);
        });
        RecyclerView grid = findViewById(R.id.mis_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter.bindToRecyclerView(grid);
        findViewById(R.id.mis_btn_done).setOnClickListener(v -> {
            // An empty choice still returns RESULT_OK; leaving by Back sets no result, so the
            // caller gets RESULT_CANCELED and no data.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, mSelected));
            finish();
        });
    }

    private ArrayList<String> queryImages() {
        ArrayList<String> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Reads only the file path column, newest first by date added; try-with-resources closes
        // the cursor, and a null cursor gives an empty list.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        }
        return images;
    }
}
