/*
 * Declares the HTTP endpoints that Retrofit turns into calls, each pairing a method, a relative
 * path and its parameters. ApiServerManager builds the implementation, so every request here
 * passes through its header, error and timeout interceptors. Most methods return an RxJava
 * Observable of BaseResp, whose payload holds the typed result. downloadFile, getMessageList and
 * generateASR return a Call that the caller must execute or enqueue itself, and
 * monitorRoomMessageModified hands back the raw body.
 */
package com.melrivik.android.api.server;

import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.model.api.FileUploadReportBody;
import com.melrivik.android.model.api.FileUploadReportResponse;
import com.melrivik.android.model.api.FileUploadUrlBody;
import com.melrivik.android.model.api.FileUploadUrlResponse;
import com.melrivik.android.model.api.GenerateACRBody;
import com.melrivik.android.model.api.GenerateACRResponse;
import com.melrivik.android.model.api.GenerateASRBody;
import com.melrivik.android.model.api.GenerateASRResponse;
import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.api.LoginBodyOnePass;
import com.melrivik.android.model.api.LoginResponse;
import com.melrivik.android.model.api.MsgListResponse;
import com.melrivik.android.model.api.RoomShareResponse;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.model.api.SendMessageBody;
import com.melrivik.android.model.api.SendMessageResponse;
import com.melrivik.android.model.api.SendVerifyCodeBody;
import com.melrivik.android.model.api.ServerConfig;
import com.melrivik.android.model.api.UpdateUserInfoBody;
import com.melrivik.android.model.learn.Room;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Paths start with a slash, so Retrofit resolves them against the host of the base URL and drops
 * any path the base URL has.
 */
public interface ApiServer {

    @POST("/api/user/send_v_code")
    Observable<BaseResp<Object>> sendVerifyCode(@Body SendVerifyCodeBody body);

    @POST("/api/user/login_with_ca")
    Observable<BaseResp<LoginResponse>> userSignUpOrLogin(@Body LoginBody body);

    @POST("/api/user/v2/login_with_onepass")
    Observable<BaseResp<LoginResponse>> userLoginWithOnePass(@Body LoginBodyOnePass body);

    /**
     * Sends no body, so the server can only tell whose lease to renew from the token header the
     * authentication interceptor adds. That header is absent when no token is stored.
     */
    @POST("/api/user/lease_renewal")
    Observable<BaseResp<LoginResponse>> tokenLeaseRenewal();

    @GET("/api/private-context")
    Observable<BaseResp<ServerConfig>> getPrivateContext();

    @POST("/api/chatroom/create")
    Observable<BaseResp<Room>> createRoom(@Body CreateRoomBody body);

    @POST("/api/chatroom/join")
    Observable<BaseResp<Room>> joinRoom(@Body JoinRoomBody body);

    @POST("/api/user/request_delete_account")
    Observable<BaseResp<Object>> requestDeleteAccount();

    @POST("/api/chatroom/{room_id}/send_message")
    Observable<BaseResp<SendMessageResponse>> sendMessage(@Path("room_id") String roomId,
                                                          @Body SendMessageBody body);

    @POST("/api/chatroom/{room_id}/exit")
    Observable<BaseResp<Object>> exitRoom(@Path("room_id") String roomId);

    @GET("/api/chatroom/{room_id}/get_room_state")
    @Streaming
    Observable<BaseResp<RoomState>> getRoomState(@Path("room_id") String roomId);

    @GET("/api/chatroom/{room_id}/detail")
    Observable<BaseResp<Room>> getRoom(@Path("room_id") String roomId);

    @Streaming
    @GET("/api/chatroom/{room_id}/monitor")
    Observable<ResponseBody> monitorRoomMessageModified(@Path("room_id") String roomId,
                                                            @Query("last_message_id") String receivedOffset,
                                                            @Query("initial_request") boolean isInitialRequest);

    @POST("/api/user/{userId}/modify")
    Observable<BaseResp<LoginResponse.User>> updateUserInfo(@Path("userId") String userId,
                                                            @Body UpdateUserInfoBody body);

    @POST("/api/attachment/request-upload")
    Observable<BaseResp<FileUploadUrlResponse>> getFileUploadUrl(@Body FileUploadUrlBody body);

    @POST("/api/attachment/{file_id}/report-upload")
    Observable<BaseResp<FileUploadReportResponse>> fileUploadReport(@Path("file_id") String fileId , @Body FileUploadReportBody body);

    /**
     * Returns a plain Call with the raw body, so the bytes are not parsed and the caller runs the
     * request and closes the body.
     */
    @GET("/api/attachment/{file_id}/download")
    Call<ResponseBody> downloadFile(@Path("file_id") String fileId,
                                    @Query("sign") String privateSign);

    /**
     * ApiServerManager.getMsgList runs this synchronously; a null startId leaves next_id off the
     * query.
     */
    @GET("/api/chatroom/{room_id}/fetch_message")
    Call<BaseResp<MsgListResponse>> getMessageList(@Path("room_id") String roomId,
                                                   @Query("limit") int limit,
                                                   @Query("next_id") String startId,
                                                   @Query("order") String order);


    @GET("/api/chatroom/{room_id}/share")
    Observable<BaseResp<RoomShareResponse>> getRoomInvitationCode(@Path("room_id") String roomId);

    @POST("/api/helper/generate-asr-request")
    Call<BaseResp<GenerateASRResponse>> generateASR(@Body GenerateASRBody body);

    @POST("/api/helper/generate-acr-request")
    Observable<BaseResp<GenerateACRResponse>> generateACR(@Body GenerateACRBody body);


}
