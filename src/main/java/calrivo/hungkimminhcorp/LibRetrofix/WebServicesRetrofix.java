/*
 * Builds the Retrofit clients used to reach the book and ad services and turns the JSON text of a
 * reply into a ReturnResult with a typed payload. The constructor reads a device token from shared
 * preferences once; initializeRes then creates a client whose interceptor stamps that token, fixed
 * config values and the current location from Cache onto every request. initializeResAds builds a
 * second client against the ad host with its own smaller header set. parse is independent of the
 * clients: it takes a reply string and a class or Type that selects how Data is deserialized.
 */
package calrivo.hungkimminhcorp.LibRetrofix;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Blog.Model.SectionModel;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.AppVersionModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.BookSetModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

public class WebServicesRetrofix {
    public static final int PORT = 444;
    public static String URL = "https://api.bookservice.example";
    public static String URL_SOLOMOADS = "https://api.adservice.example";

    Context mContext;
    String token = "";

    public WebServicesRetrofix(Context mContext) {
        this.mContext = mContext;

        String savedPreferences = mContext.getString(R.string.preferences);
        savedValues = mContext.getSharedPreferences(savedPreferences, Context.MODE_PRIVATE);
        // On versions above Gingerbread the preferences are reopened with MODE_MULTI_PROCESS so
        // values written by another process are reloaded; older versions keep the first handle.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            savedValues = mContext.getSharedPreferences(savedPreferences, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        // The token is assigned only here, so a token saved after this instance is built reaches
        // request headers only through a new WebServicesRetrofix.
        if (savedValues != null)
            token = savedValues.getString("SNS_TOKEN_DEVICE", "");
    }


    SharedPreferences savedValues;

    public RestInterface initializeRes() {

        // Each call builds a fresh client and Retrofit pair; the three-second limits apply per
        // connect, read and write, so a slow server fails fast with an IOException rather than
        // hanging.
        final OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(3, TimeUnit.SECONDS);
        httpClient.setReadTimeout(3, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(3, TimeUnit.SECONDS);
        httpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // header replaces any existing value of the same name, and the values are read
                // when each request runs, so Lat, Long, City and Nation reflect Cache at send
                // time; URLEncoder keeps City and Nation within header-safe characters and throws
                // NullPointerException if either is null.
                Request request = originalRequest.newBuilder()
                        .header("Content-type", "text/html; charset=utf-8 ")
                        .header("Accept", "application/json")
                        .header("vary", "accept-encoding")
                        .header("UserName", Config.USERNAME)
                        .header("Password", Config.PASSWORD)
                        .header("AppID", Config.APP_ID)
                        .header("TagId", Config.TagId)
                        .header("DeviceId", Utilities.getUserDeviceID(mContext))
                        .header("AppCode", Config.APP_CODE)
                        .header("Token", token)
                        .header("PublisherId", "0")
                        .header("PublisherGroupId", "0")
                        .header("Lat", String.valueOf(Cache.LatitudeCurrent))
                        .header("Long", String.valueOf(Cache.LongitudeCurrent))
                        .header("City", URLEncoder.encode(Cache.CityCurrent, "UTF-8"))
                        .header("Nation", URLEncoder.encode(Cache.NationCurrent, "UTF-8"))
                        .method(originalRequest.method(), originalRequest.body())
                        .build();
                // Passing the rebuilt request on is what makes the added headers reach the server;
                // returning the original would drop them.
                return chain.proceed(request);
            }
        });
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit.create(RestInterface.class);
    }


    public RestInterface initializeResAds() {

        // No timeouts are set here, so this client uses OkHttp's defaults instead of the
        // three-second limits above.
        final OkHttpClient httpClient = new OkHttpClient();

        httpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request request = originalRequest.newBuilder()
                        .header("UserName", "Android")
                        .header("Password", "YOUR_ADS_PASSWORD")
                        .header("Content-Type", "application/json")
                        .method(originalRequest.method(), originalRequest.body())
                        .build();
                return chain.proceed(request);
            }
        });
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL_SOLOMOADS)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit.create(RestInterface.class);
    }

    /**
     * Reads ErrorCode and ErrorMessage when present and non-null, then deserializes Data by the
     * type named in cls. Example: {"ErrorCode":0,"Data":[{...}]} with PageModel.class gives code
     * 0, an empty message and a List<PageModel>; a reply without ErrorCode keeps -1.
     */
    public ReturnResult parse(String string, Object cls) {
        Type appListType = new TypeToken<List<AppModel>>() {
        }.getType();

        ReturnResult returnResult = new ReturnResult();
        Object ob = null;
        Gson gson = new Gson();

        JsonParser jsonParser = new JsonParser();
        // The cast requires the top level to be a JSON object; an array gives ClassCastException
        // and malformed text gives a Gson parse exception, both thrown to the caller.
        JsonObject jsonObject = (JsonObject) jsonParser.parse(string);


        JsonElement code = jsonObject.get("ErrorCode");
        if (code != null && !code.isJsonNull())
            returnResult.setErrorCode(code.getAsInt());
        JsonElement message = jsonObject.get("ErrorMessage");
        if (message != null && !message.isJsonNull())
            returnResult.setErrorMessage(message.getAsString());

        JsonElement res = jsonObject.get("Data");
        if (res != null && !res.isJsonNull()) {
            // Class arguments are matched by identity, so a subclass or any unlisted class leaves
            // ob null and Data ends up null even when the reply has data.
            if (cls == AppVersionModel.class) {
                ob = gson.fromJson(res, AppVersionModel.class);
            } else if (cls == AdsProviderModel.class) {
                ob = gson.fromJson(res, AdsProviderModel.class);
            } else if (cls == AppModel.class) {
                ob = gson.fromJson(res, AppModel.class);
            } else if (cls.equals(appListType)) {//List of AppModel
                ob = gson.fromJson(res, appListType);
            } else if (cls == BookSetModel.class) {
                Type collectionType = new TypeToken<List<BookSetModel>>() {
                }.getType();
                ob = gson.fromJson(res, collectionType);
            } else if (cls == BookModel.class) {
                // Data may be an array or a single object: the array attempt throws
                // JsonSyntaxException on an object, and the retry yields one BookModel, so callers
                // get either an ArrayList<BookModel> or a BookModel.
                try {
                    Type collectionType = new TypeToken<ArrayList<BookModel>>() {
                    }.getType();
                    ob = gson.fromJson(res, collectionType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ob = gson.fromJson(res, BookModel.class);
                }
            } else if (cls == PageModel.class) {
                Type collectionType = new TypeToken<List<PageModel>>() {
                }.getType();
                ob = gson.fromJson(res, collectionType);
            } else if (cls == SectionModel.class) {
                Type collectionType = new TypeToken<List<SectionModel>>() {
                }.getType();
                ob = gson.fromJson(res, collectionType);
            }
            // Runs only when Data is present and non-null, so an absent Data key leaves the
            // payload null.
            returnResult.setData(ob);
        }
        return returnResult;
    }

}
