/*
 * Runs document, text and formula recognition as two chained asynchronous calls. An access token
 * is fetched first, and only a token with a non-empty value lets the recognition request go out
 * with the image string. A missing token ends the chain with the token request's exception, which
 * may be null. Document and text replies are turned into a PageList of four-corner regions on the
 * main thread; formula replies go to ConfigCallback instead.
 */
package com.melrivik.android.cache;

import android.text.TextUtils;

import com.melrivik.android.api.baidu.BaiduServerManager;
import com.melrivik.android.cache.model.ItemData;
import com.melrivik.android.cache.model.PageInfo;
import com.melrivik.android.cache.model.PageList;
import com.melrivik.android.cache.model.Size;
import com.melrivik.android.cache.model.Token;
import com.melrivik.android.cache.model.response.ConfigResponse;
import com.melrivik.android.cache.model.response.Glyph;
import com.melrivik.android.cache.model.response.Bounds;
import com.melrivik.android.cache.model.response.Section;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.JsonUtils;

import retrofit2.Response;

public class OcrManager {

    private static OcrManager instance;

    private OcrManager() {
    }

    public static OcrManager getInstance() {
        if (instance == null) {
            synchronized (OcrManager.class) {
                if (instance == null) {
                    instance = new OcrManager();
                }
            }
        }
        return instance;
    }

    /**
     * Can also be called on its own; the callback gets the token body or a wrapped transport
     * failure.
     */
    public void requestAccessToken(ResultCallback<Token> callback) {
        BaiduServerManager.get()
                .getApiServer()
                .getAccessToken(CreateRoomBody.decodeXorString(""), ConfigResponse.decode(""), CreateRoomBody.decodeXorString(""))
                .enqueue(new TokenCallback(this, callback));
    }

    public void recognizeFormula(String image, ResultCallback<PageList> callback) {
        requestAccessToken((token, exception) -> startFormulaOcr(callback, image, token, exception));
    }

    private void startFormulaOcr(ResultCallback<PageList> callback, String image, Token token, Exception exception) {
        if (token == null || TextUtils.isEmpty(token.value)) {
            callback.onResult(null, exception);
            return;
        }
        BaiduServerManager.get()
                .getApiServer()
                .startFormulaOCR(token.value, image, true)
                .enqueue(new ConfigCallback(this, callback));
    }

    public void recognizeDocument(String image, boolean isPerChar, ResultCallback<PageList> callback) {
        requestAccessToken((token, exception) -> startOcr(callback, image, isPerChar, token, exception));
    }

    private void startOcr(ResultCallback<PageList> callback, String image, boolean isPerChar, Token token, Exception exception) {
        if (token == null || TextUtils.isEmpty(token.value)) {
            callback.onResult(null, exception);
            return;
        }
        BaiduServerManager.get()
                .getApiServer()
                .startOCR(token.value, image, isPerChar ? ConfigResponse.decode("") : CreateRoomBody.decodeXorString(""))
                .enqueue(new OcrCallback(this, isPerChar, callback));
    }

    public void recognizeText(String image, boolean isPerChar, ResultCallback<PageList> callback) {
        requestAccessToken((token, exception) -> startOcrOffice(callback, image, isPerChar, token, exception));
    }

    private void startOcrOffice(ResultCallback<PageList> callback, String image, boolean isPerChar, Token token, Exception exception) {
        if (token == null || TextUtils.isEmpty(token.value)) {
            callback.onResult(null, exception);
            return;
        }
        BaiduServerManager.get()
                .getApiServer()
                .startOCROffice(token.value, image, isPerChar ? CreateRoomBody.decodeXorString("") : ConfigResponse.decode(""))
                .enqueue(new OcrOfficeCallback(this, isPerChar, callback));
    }

    /**
     * Both recognition callbacks land here, so parsing and the caller's callback run on the main
     * thread whichever thread delivered the reply.
     */
    void handleBatchResponse(Response<ItemData> response, boolean isPerChar, ResultCallback<PageList> callback) {
        AppExecutors.runOnMainThread(() -> parseBatchResponse(response, isPerChar, callback));
    }

    private void parseBatchResponse(Response<ItemData> response, boolean isPerChar, ResultCallback<PageList> callback) {
        try {
            // An unsuccessful reply has a null body, so reading data.sections throws and the catch
            // reports the error instead of a PageList.
            ItemData data = response.body();
            // The whole reply is cached as JSON before parsing, so it stays cached even if
            // building regions fails afterwards.
            ImageCache.getInstance().setResultJson(JsonUtils.toJson(data));
            PageList pages = new PageList();
            for (Section section : data.sections) {
                // Sections whose name equals this constant add no regions.
                if (ConfigResponse.decode("").equals(section.name)) {
                    continue;
                }
                // Per-glyph mode gives one region per glyph, otherwise one per section label. For
                // example, two kept sections with three and two glyphs give five regions, or two.
                if (isPerChar) {
                    for (Glyph glyph : section.glyphs) {
                        pages.pages.add(buildRegion(glyph.bounds));
                    }
                } else {
                    pages.pages.add(buildRegion(section.label.bounds));
                }
            }
            callback.onResult(pages, null);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }
    }

    /**
     * Treats rect.bottom and rect.top as the origin and adds rect.right and rect.left as extents.
     * With bottom 10, top 20, right 30 and left 40, the corners are (10,20), (40,20), (40,60) and
     * (10,60).
     */
    PageInfo buildRegion(Bounds rect) {
        PageInfo pageInfo = new PageInfo();
        pageInfo.count = 90;
        // Four corners of the rectangle, starting at its origin and going clockwise
        Size p0 = new Size(rect.bottom, rect.top);
        Size p1 = new Size(rect.bottom + rect.right, rect.top);
        Size p2 = new Size(rect.bottom + rect.right, rect.top + rect.left);
        Size p3 = new Size(rect.bottom, rect.top + rect.left);
        pageInfo.points.add(p0);
        pageInfo.points.add(p1);
        pageInfo.points.add(p2);
        pageInfo.points.add(p3);
        return pageInfo;
    }
}
