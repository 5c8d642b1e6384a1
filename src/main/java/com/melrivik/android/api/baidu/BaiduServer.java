/*
 * Retrofit declarations for Baidu's OAuth token endpoint and three OCR endpoints: formula
 * recognition and two document-analysis variants. Each OCR call sends the access token as a query
 * parameter and the image and options as form fields, so getAccessToken has to supply a token
 * first.
 */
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
    /**
     * The grant type, client id and secret all go in the query string of a POST that has no body.
     */
    @POST("/oauth/2.0/token")
    Call<Token> getAccessToken(@Query("grant_type") String grantType, @Query("client_id") String clientId, @Query("client_secret") String clientSecret);

    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/formula")
    Call<ConfigResponse> startFormulaOCR(@Query("access_token") String accessToken, @Field("image") String image, @Field("disp_formula") boolean dispFormula);

    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/doc_analysis")
    Call<ItemData> startOCR(@Query("access_token") String accessToken, @Field("image") String image, @Field("result_type") String resultType);

    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/doc_analysis_office")
    Call<ItemData> startOCROffice(@Query("access_token") String accessToken, @Field("image") String image, @Field("result_type") String resultType);
}
