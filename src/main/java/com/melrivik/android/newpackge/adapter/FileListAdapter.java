/*
 * Binds each ScannedFile to a list row: the name always goes into the name view, the icon depends
 * on whether the name ends with a decoded suffix, and the path is written only when the adapter
 * was built with showPath set.
 */
package com.melrivik.android.newpackge.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.newpackge.model.ScannedFile;
import com.melrivik.android.utils.audio.WavMerger;

import java.util.List;

public class FileListAdapter extends BaseQuickAdapter<ScannedFile, BaseViewHolder> {
    //设置是否需要展示路径
    private final boolean showPath;
    /**
     * showPath cannot change after construction, so with false the path view is never written by
     * this adapter.
     */
    public FileListAdapter( int layoutResId,  List<ScannedFile> data ,boolean showPath) {
        super(layoutResId,  data);
        this.showPath = showPath;
    }

    @Override
    protected void convert( BaseViewHolder helper, ScannedFile item) {
        helper.setText(R.id.file_name, item.getName());
        // A name ending with the decoded suffix gets the first icon and any other name gets the
        // second, so a recycled row never keeps a stale icon.
        if (item.getName().endsWith(WavMerger.xorDecode(""))) {
            helper.setImageResource(R.id.imageView, R.drawable.icon_file_kap);
        } else {
            helper.setImageResource(R.id.imageView, R.drawable.icon_file_pdf);
        }
        //需要时展示路径
        if (showPath){
            helper.setText(R.id.path, item.getPath());
        }
    }
}
