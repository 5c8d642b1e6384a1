package com.melrivik.android.api.baidu;

import com.melrivik.android.cache.model.ItemData;
import com.melrivik.android.cache.model.Token;
import com.melrivik.android.cache.model.response.ConfigResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BaiduServer {
    @POST("/oauth/2.0/token")
    Call<Token> getAccessToken(@Query("grant_type") String str, @Query("client_id") String str2, @Query("client_secret") String str3);

    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/formula")
    Call<ConfigResponse> startFormulaOCR(@Query("access_token") String str, @Field("image") String str2, @Field("disp_formula") boolean z);

    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/doc_analysis")
    Call<ItemData> startOCR(@Query("access_token") String str, @Field("image") String str2, @Field("result_type") String str3);

    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/doc_analysis_office")
    Call<ItemData> startOCROffice(@Query("access_token") String str, @Field("image") String str2, @Field("result_type") String str3);
}
