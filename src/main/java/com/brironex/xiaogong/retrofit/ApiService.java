/*
 * Declares the Retrofit endpoints of the backend as one interface, mostly GET calls under cgi/svr/
 * that pass everything as query parameters, plus a few PUT and POST calls that also carry a
 * caller-built RequestBody. Every method sets the header url_name, and MoreBaseUrlInterceptor
 * reads it to pick the host, so the relative paths here are resolved against the Retrofit base URL
 * and then moved to that host. Most calls send the session ticket as the "ticket" query parameter,
 * which TokenInterceptor can replace and retry when the server reports an error code. Except for
 * getToken, results come back as raw ResponseBody wrapped in an RxJava Observable, and callers
 * parse them.
 */
package com.brironex.xiaogong.retrofit;

import static com.brironex.xiaogong.retrofit.MoreBaseUrlInterceptor.BASE_URL_NAME;
import static com.brironex.xiaogong.retrofit.MoreBaseUrlInterceptor.TEST_BAIDU_URL_NAME;
import static com.brironex.xiaogong.retrofit.MoreBaseUrlInterceptor.URLNAME;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    /**
     * Starts work by an rf_id, hitting autostart, while selectExcavator below hits startwork with
     * a digger_id instead.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/autostart")
    Observable<ResponseBody> autoSelectExcavator(@Query("ticket") String ticket,
                                                 @Query("rf_id") String rf_id);

    /**
     * Retrofit writes the int equip_type as its decimal text in the query string.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/getequips")
    Observable<ResponseBody> getEquips(@Query("ticket") String ticket,
                                       @Query("site_id") String site_id,
                                       @Query("equip_type") int type);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/getcurorders")
    Observable<ResponseBody> getCurOrders(@Query("ticket") String ticket,
                                           @Query("site_id") String site_id);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/getdumpingsites")
    Observable<ResponseBody> getDumpingSites(@Query("ticket") String ticket,
                                          @Query("site_id") String site_id);

    /**
     * login and getToken call the same login endpoint with the same parameters and differ only in
     * return type.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/login")
    Observable<ResponseBody> login(@Query("user") String user,
                                   @Query("passwd") String passwd);

    /**
     * Returns a Retrofit Call rather than an Observable, so it can be run synchronously with
     * execute() or enqueued directly.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/login")
    Call<ResponseBody> getToken(@Query("user") String username,
                                @Query("passwd") String passwd);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/getuserinfo")
    Observable<ResponseBody> getUserInfo(@Query("ticket") String ticket);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/logout")
    Observable<ResponseBody> logout(@Query("ticket") String ticket);


    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/getorderinfo")
    Observable<ResponseBody> getOrderInfo(@Query("ticket") String ticket,
                                          @Query("order_id") String order_id);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/getrfinfo")
    Observable<ResponseBody> getRFInfo(@Query("ticket") String ticket,
                                       @Query("rf_id") String rf_id);

    /**
     * limit and offset are passed through unchanged as paging values, alongside a day and a user
     * filter.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/diggerdayrecords")
    Observable<ResponseBody> diggerdayrecords(@Query("ticket") String ticket,
                                              @Query("stat_day") String stat_day,
                                              @Query("user_id") String user_id,
                                              @Query("limit") int limit,
                                              @Query("offset") int offset);
    /**
     * Takes a month value as stat_month, while diggeruserdaystat below takes a single day as
     * stat_day.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/diggerdaystat")
    Observable<ResponseBody> diggerdaystat(@Query("ticket") String ticket,
                                              @Query("stat_month") String stat_month);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/diggeruserdaystat")
    Observable<ResponseBody> diggeruserdaystat(@Query("ticket") String ticket,
                                              @Query("stat_day") String stat_day);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/startwork")
    Observable<ResponseBody> selectExcavator(@Query("ticket") String ticket,
                                             @Query("digger_id") String digger_id);
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/confirmorder")
    Observable<ResponseBody> confirmOrder(@Query("ticket") String ticket,
                                          @Query("order_id") String order_id);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/truckconfirm")
    Observable<ResponseBody> truckConfirm(@Query("ticket") String ticket,
                                          @Query("order_id") String order_id);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/delorder")
    Observable<ResponseBody> delorder(@Query("ticket") String ticket,
                                          @Query("order_id") String order_id);

    /**
     * The distance is sent as the caller's string, unchanged, with no numeric conversion here.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/setdistance")
    Observable<ResponseBody> setDistance(@Query("ticket") String ticket,
                                         @Query("order_id") String order_id,
                                         @Query("distance") String distance);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/digdone")
    Observable<ResponseBody> diggerDone(@Query("ticket") String ticket,
                                        @Query("order_id") String order_id);

    /**
     * The ticket stays in the query even on PUT, so TokenInterceptor can rewrite it without
     * touching the body.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @PUT("cgi/svr/dumping")
    Observable<ResponseBody> dumpingSiteComplete(@Query("ticket") String ticket,
                                                 @Body RequestBody body);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @PUT("cgi/svr/multiconfirm")
    Observable<ResponseBody> multiconfirm(@Query("ticket") String ticket,
                                          @Body RequestBody body);


    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @PUT("cgi/svr/setdiggerpos")
    Observable<ResponseBody>setdiggerpos(@Query("ticket") String ticket,
                                         @Body RequestBody body);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/getdiggerpos")
    Observable<ResponseBody>getdiggerpos(@Query("ticket") String ticket,
                                         @Query("equip_id") String equip_id);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @PUT("cgi/svr/setdspos")
    Observable<ResponseBody>setdspos(@Query("ticket") String ticket,
                                     @Body RequestBody body);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @PUT("cgi/svr/setpasswd")
    Observable<ResponseBody>modifyPasswd(@Query("ticket") String ticket, @Body RequestBody body);


    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/getagents")
    Observable<ResponseBody>getAgents(@Query("ticket") String ticket);

    /**
     * Unlike the other backend calls, this one sends no ticket, only digger_id, photo_type and a
     * POST body; if TokenInterceptor retries it, setQueryParameter adds a ticket parameter.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @POST("cgi/svr/diggercount")
    Observable<ResponseBody> diggercount(@Query("digger_id") String digger_id,
                                         @Query("photo_type") String photo_type,
                                         @Body RequestBody body);


    /**
     * monthState and dayStat send identical requests to daystat with the same three parameters.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/daystat")
    Observable<ResponseBody> monthState(@Query("ticket") String ticket,
                                        @Query("site_id") String site_id,
                                        @Query("stat_month") String stat_month);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/daystat")
    Observable<ResponseBody> dayStat(@Query("ticket") String ticket,
                                    @Query("site_id") String site_id,
                                    @Query("stat_month") String stat_month);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/userdaystat")
    Observable<ResponseBody> userDayState(@Query("ticket") String ticket,
                                          @Query("site_id") String site_id,
                                          @Query("stat_day") String stat_day,
                                          @Query("role_id") String role_id);

    /**
     * Overload of dayState without user_id, so the server gets no user filter.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/dayorders")
    Observable<ResponseBody> dayState(@Query("ticket") String ticket,
                                      @Query("site_id") String site_id,
                                      @Query("order_date") String order_date,
                                      @Query("limit") int limit,
                                      @Query("offset") int offset);
    /**
     * Same request as dayorders below, under an overloaded name.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/dayorders")
    Observable<ResponseBody> dayState(@Query("ticket") String ticket,
                                      @Query("site_id") String site_id,
                                      @Query("order_date") String order_date,
                                      @Query("user_id") String user_id,
                                      @Query("limit") int limit,
                                      @Query("offset") int offset);

    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @GET("cgi/svr/dayorders")
    Observable<ResponseBody> dayorders(@Query("ticket") String ticket,
                                      @Query("site_id") String site_id,
                                      @Query("order_date") String order_date,
                                      @Query("user_id") String user_id,
                                      @Query("limit") int limit,
                                      @Query("offset") int offset);


    /**
     * A POST that sends no body, only query parameters.
     */
    @Headers(URLNAME + ":" + BASE_URL_NAME)
    @POST("cgi/svr/getmystat")
    Observable<ResponseBody> myState(@Query("ticket") String ticket,
                                     @Query("site_id") String site_id);


    /**
     * The only method tagged with TEST_BAIDU_URL_NAME, so it goes to TEST_BAIDU_URL;
     * TokenInterceptor lets it pass without inspecting the body because its URL lacks the backend
     * host.
     */
    @Headers(URLNAME + ":" + TEST_BAIDU_URL_NAME)
    @POST("simpleWeather/query")
    Observable<ResponseBody> testUrl(@Query("key") String key,
                                     @Query("city") String city);



}
