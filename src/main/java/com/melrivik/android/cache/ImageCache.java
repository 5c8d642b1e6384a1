/*
 * Holds one source bitmap, its page layout and the JSON of the last config response in a
 * process-wide singleton, and derives a bordered image and a clipped thumbnail from source and
 * layout on first request. The derived bitmaps stay cached until recycle, which setSource calls,
 * so a new source discards them. setLayout alone does not, so a layout set after a getter call
 * shows only after the next setSource or recycle.
 */
package com.melrivik.android.cache;

import android.graphics.Bitmap;

import com.melrivik.android.cache.model.PageList;
import com.melrivik.android.utils.CommonUtils;

public class ImageCache {
    private PageList layout;
    private Bitmap source;
    private Bitmap processed;
    private Bitmap thumbnail;

    private static ImageCache instance;
    private String resultJson;

    private ImageCache(){}

    public static ImageCache getInstance(){
        // Created lazily on the first call; the check is repeated inside the lock, so two threads
        // racing here still create only one instance.
        if(instance == null){
            synchronized (ImageCache.class){
                if(instance == null){
                    instance =new ImageCache();
                }
            }
        }
        return instance;
    }


    public void setLayout(PageList layout) {
        this.layout = layout;
    }

    /**
     * Recycles the old source and any derived bitmaps first, and clears the result, so the derived
     * images are rebuilt from the new source.
     */
    public void setSource(Bitmap source) {
        recycle();
        this.source = source;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public String getResultJson() {
        return resultJson;
    }

    public Bitmap getSource() {
        return source;
    }

    public Bitmap getProcessed() {
        if(processed != null){
            return processed;
        }
        // Built from source and layout on the first call, then reused; after recycle the next call
        // rebuilds it.
        processed = CommonUtils.drawDetectedBorders(source, layout);
        return processed;
    }

    public Bitmap getThumbnail() {
        if(thumbnail != null){
            return thumbnail;
        }
        // Cached the same way as processed: built once from source and layout, then reused until
        // recycle.
        thumbnail = CommonUtils.clipDetectedQuads(source, layout);
        return thumbnail;
    }

    /**
     * Can be called repeatedly: already-recycled bitmaps are skipped, and every field, including
     * the result, ends null.
     */
    public void recycle() {
        if(source != null){
            if(!source.isRecycled()) {
                source.recycle();
            }
            source = null;
        }
        if(processed != null){
            if(!processed.isRecycled()) {
                processed.recycle();
            }
            processed = null;
        }
        if(thumbnail != null){
            if(!thumbnail.isRecycled()) {
                thumbnail.recycle();
            }
            thumbnail = null;
        }
        resultJson = null;
    }

}
