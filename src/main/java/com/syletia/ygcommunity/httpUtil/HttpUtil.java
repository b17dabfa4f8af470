/*
 * Wraps the portal's endpoints in one lazily created singleton. Each endpoint method calls the
 * matching Retrofit method of Api, which only posts the request and yields the raw body, and
 * passes that body with the expected data type to call(). call() parses the body with fastjson on
 * an I/O thread and turns a failing code into an error. It converts data to the given type and
 * delivers the result or the error to the caller's Subscriber on the Android main thread. Callers
 * never see the reply envelope, only data or an exception message.
 */
package com.syletia.ygcommunity.httpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.syletia.ygcommunity.Entry.AuthStatus;
import com.syletia.ygcommunity.Entry.Building;
import com.syletia.ygcommunity.Entry.Chart;
import com.syletia.ygcommunity.Entry.Convention;
import com.syletia.ygcommunity.Entry.Feedback;
import com.syletia.ygcommunity.Entry.FeedbackDetail;
import com.syletia.ygcommunity.Entry.Goods;
import com.syletia.ygcommunity.Entry.HomeList;
import com.syletia.ygcommunity.Entry.HomeNotice;
import com.syletia.ygcommunity.Entry.HomeScore;
import com.syletia.ygcommunity.Entry.HouseInfo;
import com.syletia.ygcommunity.Entry.Privacy;
import com.syletia.ygcommunity.Entry.ScoreDetail;
import com.syletia.ygcommunity.Entry.YearScore;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** The portal's calls. Each reply is {"code","msg","data"}: code 1 hands data to onNext, any other code reaches onError with msg. */
public class HttpUtil {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HttpUtil instance;
    private final Api api;

    /**
     * The base URL is read from the yg.portal system property only here. The property has to be
     * set before the first getInstance call; setting it later changes nothing for the cached
     * instance.
     */
    private HttpUtil() {
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("yg.portal", "https://portal.example/app/index.php/Home/"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(Api.class);
    }

    /**
     * synchronized so that two threads calling at once cannot both see null and build two Retrofit
     * clients.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) instance = new HttpUtil();
        return instance;
    }

    // Calls without fields post an empty body: Retrofit refuses @FormUrlEncoded without a @Field.
    private interface Api {
        /**
         * No converter factory is registered, and Retrofit can return ResponseBody on its own. So
         * every method returns Observable<ResponseBody>, and the JSON is read in call() instead.
         */
        @POST("Api/getPrivacy")
        Observable<ResponseBody> getPrivacy();

        @FormUrlEncoded
        @POST("Api/addAct")
        Observable<ResponseBody> addAct(@Field("title") String title, @Field("content") String content, @Field("user_id") String user_id, @Field("type") int type);

        @POST("Api/getNotice")
        Observable<ResponseBody> getNotice();

        @FormUrlEncoded
        @POST("Api/getAuthStatus")
        Observable<ResponseBody> getAuthStatus(@Field("user_id") String user_id);

        @POST("Api/getConvention")
        Observable<ResponseBody> getConvention();

        @FormUrlEncoded
        @POST("Api/getCharts")
        Observable<ResponseBody> getCharts(@Field("type") int type, @Field("page") int page);

        @FormUrlEncoded
        @POST("Api/reportEvent")
        Observable<ResponseBody> reportEvent(@Field("id") String id, @Field("type") int type, @Field("content") String content, @Field("sfzh") String sfzh, @Field("images") String images, @Field("videos") String videos);

        @FormUrlEncoded
        @POST("Api/getGoodsList")
        Observable<ResponseBody> getGoodsList(@Field("user_id") String user_id, @Field("page") int page);

        @FormUrlEncoded
        @POST("Api/getFeedbackList")
        Observable<ResponseBody> getFeedbackList(@Field("sfzh") String sfzh, @Field("type") int type, @Field("page") int page);

        @FormUrlEncoded
        @POST("Api/getFeedbackDetail")
        Observable<ResponseBody> getFeedbackDetail(@Field("id") String id);

        @FormUrlEncoded
        @POST("Api/getHouseInfo")
        Observable<ResponseBody> getHouseInfo(@Field("sfzh") String sfzh, @Field("user_id") String user_id);

        @FormUrlEncoded
        @POST("Api/send_ums")
        Observable<ResponseBody> send_ums(@Field("phone") String phone);

        @POST("Api/getBuilding")
        Observable<ResponseBody> getBuilding();

        @FormUrlEncoded
        @POST("Api/submitAuthentication")
        Observable<ResponseBody> submitAuthentication(@Field("xm") String xm, @Field("xb") String xb, @Field("mz") String mz, @Field("csrq") String csrq, @Field("sfzh") String sfzh, @Field("sfdz") String sfdz, @Field("yq") String yq, @Field("zd") String zd, @Field("fh") String fh, @Field("lxdh") String lxdh, @Field("code") String code, @Field("user_id") String user_id, @Field("type") String type);

        @FormUrlEncoded
        @POST("Api/getMyScore")
        Observable<ResponseBody> getMyScore(@Field("sfzh") String sfzh);

        @FormUrlEncoded
        @POST("Api/getYearScore")
        Observable<ResponseBody> getYearScore(@Field("sfzh") String sfzh, @Field("year") int year);

        @FormUrlEncoded
        @POST("Api/getScoreDetail")
        Observable<ResponseBody> getScoreDetail(@Field("sfzh") String sfzh, @Field("page") int page, @Field("year") int year);

        @FormUrlEncoded
        @POST("Api/getHomeList")
        Observable<ResponseBody> getHomeList(@Field("fwpk") String fwpk, @Field("user_id") String user_id);

        @POST("Api/getScoreRank")
        Observable<ResponseBody> getScoreRank();

        @FormUrlEncoded
        @POST("Api/getExchangeRecord")
        Observable<ResponseBody> getExchangeRecord(@Field("sfzh") String sfzh, @Field("type") int type, @Field("page") int page);
    }

    /**
     * The Type argument, not T, decides what data becomes: T is erased at runtime, so each
     * endpoint method passes a Class or a TypeReference type matching its Subscriber.
     */
    private <T> void call(Observable<ResponseBody> o, Subscriber<? super T> s, final Type type) {
        // Nothing is sent until subscribe at the end of the chain. The request and the parsing run
        // on Schedulers.io(), and observeOn moves onNext, onError and onCompleted to the main
        // thread so that subscribers may touch views.
        o.map(new Func1<ResponseBody, T>() {
            @Override
            public T call(ResponseBody body) {
                try {
                    // body.string() reads the whole reply and closes the body; a broken connection
                    // surfaces here as IOException.
                    JSONObject reply = JSON.parseObject(body.string());
                    // A RuntimeException thrown inside map reaches the Subscriber's onError, so
                    // msg becomes the error message. A missing code reads as 0 and fails the same
                    // way; a reply with code 0 and msg "x" ends in onError with message x and no
                    // onNext.
                    if (reply.getIntValue("code") != 1) throw new RuntimeException(reply.getString("msg"));
                    // If data is absent this returns null, and onNext receives that null as is.
                    return reply.getObject("data", type);
                } catch (IOException e) {
                    // Exceptions.propagate wraps the checked IOException in a RuntimeException so
                    // it can leave Func1.call, which declares no checked exceptions. It then
                    // reaches onError like a failing code does.
                    throw Exceptions.propagate(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    public void getPrivacy(Subscriber<List<Privacy>> s) {
        // The anonymous TypeReference subclass keeps List<Privacy> at runtime, which a Class
        // object cannot express because of erasure. The same pattern serves every list-returning
        // method below.
        call(api.getPrivacy(), s, new TypeReference<List<Privacy>>() {}.getType());
    }

    public void addAct(Subscriber<String> s, String title, String content, String user_id, int type) {
        // Calls whose data is plain text pass String.class, so the Subscriber receives data as a
        // string.
        call(api.addAct(title, content, user_id, type), s, String.class);
    }

    public void getNotice(Subscriber<List<HomeNotice>> s) {
        call(api.getNotice(), s, new TypeReference<List<HomeNotice>>() {}.getType());
    }

    public void getAuthStatus(Subscriber<AuthStatus> s, String user_id) {
        call(api.getAuthStatus(user_id), s, AuthStatus.class);
    }

    public void getConvention(Subscriber<List<Convention>> s) {
        call(api.getConvention(), s, new TypeReference<List<Convention>>() {}.getType());
    }

    public void getCharts(Subscriber<List<Chart>> s, int type, int page) {
        call(api.getCharts(type, page), s, new TypeReference<List<Chart>>() {}.getType());
    }

    public void reportEvent(Subscriber<String> s, String id, int type, String content, String sfzh, String images, String videos) {
        call(api.reportEvent(id, type, content, sfzh, images, videos), s, String.class);
    }

    /**
     * Paged by page, yet data is read as a single Goods object, not as a list.
     */
    public void getGoodsList(Subscriber<Goods> s, String user_id, int page) {
        call(api.getGoodsList(user_id, page), s, Goods.class);
    }

    public void getFeedbackList(Subscriber<List<Feedback>> s, String sfzh, int type, int page) {
        call(api.getFeedbackList(sfzh, type, page), s, new TypeReference<List<Feedback>>() {}.getType());
    }

    public void getFeedbackDetail(Subscriber<FeedbackDetail> s, String id) {
        call(api.getFeedbackDetail(id), s, FeedbackDetail.class);
    }

    public void getHouseInfo(Subscriber<HouseInfo> s, String sfzh, String user_id) {
        call(api.getHouseInfo(sfzh, user_id), s, HouseInfo.class);
    }

    public void send_ums(Subscriber<String> s, String phone) {
        call(api.send_ums(phone), s, String.class);
    }

    public void getBuilding(Subscriber<List<Building>> s) {
        call(api.getBuilding(), s, new TypeReference<List<Building>>() {}.getType());
    }

    public void submitAuthentication(Subscriber<String> s, String name, String sex, String nation, String birth, String idCard, String address,
                                     String garden, String building, String house, String phone, String code, String uid, String type) {
        // The thirteen values go out in the order Api.submitAuthentication lists its fields: name
        // as xm, idCard as sfzh, garden as yq, uid as user_id. Swapping two arguments here would
        // post them under each other's fields without any error, since all of them are strings.
        call(api.submitAuthentication(name, sex, nation, birth, idCard, address, garden, building, house, phone, code, uid, type), s, String.class);
    }

    /**
     * The caller's own score arrives as a HomeScore, the same type as each entry of getScoreRank.
     */
    public void getMyScore(Subscriber<HomeScore> s, String sfzh) {
        call(api.getMyScore(sfzh), s, HomeScore.class);
    }

    public void getYearScore(Subscriber<YearScore> s, String sfzh, int year) {
        call(api.getYearScore(sfzh, year), s, YearScore.class);
    }

    public void getScoreDetail(Subscriber<ScoreDetail> s, String sfzh, int page, int year) {
        call(api.getScoreDetail(sfzh, page, year), s, ScoreDetail.class);
    }

    public void getHomeList(Subscriber<HomeList> s, String fwpk, String user_id) {
        call(api.getHomeList(fwpk, user_id), s, HomeList.class);
    }

    public void getScoreRank(Subscriber<List<HomeScore>> s) {
        call(api.getScoreRank(), s, new TypeReference<List<HomeScore>>() {}.getType());
    }

    /**
     * Exchange records are parsed into ScoreDetail.MxlistBean, a nested type of ScoreDetail reused
     * here as the list element.
     */
    public void getExchangeRecord(Subscriber<List<ScoreDetail.MxlistBean>> s, String sfzh, int type, int page) {
        call(api.getExchangeRecord(sfzh, type, page), s, new TypeReference<List<ScoreDetail.MxlistBean>>() {}.getType());
    }
}
