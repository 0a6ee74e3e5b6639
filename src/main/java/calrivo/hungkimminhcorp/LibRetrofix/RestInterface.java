/*
 * Declares the GET endpoints of a JSON data service as a Retrofit interface, so that an
 * implementation from Retrofit.create turns each call into a request whose path comes from the
 * annotation and whose query string comes from the arguments. Every method returns an unexecuted
 * Call, so nothing is sent until the caller runs execute or enqueue on it. All endpoints but one
 * expect a ReturnResult body; updateUserMenuDuration expects a bare string.
 */
package calrivo.hungkimminhcorp.LibRetrofix;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RestInterface {

    /**
     * Retrofit leaves out a query parameter whose argument is null, so passing null here sends a
     * request without that key instead of an empty value.
     */
    @GET("/DataService.svc/json/GetBookByBookSet")
    Call<ReturnResult> getBookByBookSet(@Query("BookSetId") Integer bookSetId,
                                        @Query("ItemCount") Integer itemCount,
                                        @Query("LastIndex") String lastIndex);

    @GET("/DataService.svc/json/GetAdsList")
    Call<ReturnResult> getAdsList(@Query("AppId") Integer appId);

    @GET("/DataService.svc/json/GetBookSetByCategory")
    Call<ReturnResult> getBookSetByCategory(@Query("PublisherId") String publisherId,
                                            @Query("BookCategoryId") String bookCategoryId,
                                            @Query("RowCount") String rowCount,
                                            @Query("LastBookSetId") String lastBookSetId);

    @GET("/DataService.svc/json/GetAppInfo")
    Call<ReturnResult> getAppInfo(@Query("AppCode") String appCode,
                                  @Query("DeviceId") String devideId);

    @GET("/DataService.svc/json/GetBookInfo")
    Call<ReturnResult> getBookInfo(@Query("BookId") Integer bookId);

    @GET("/DataService.svc/json/GetBookPage")
    Call<ReturnResult> getBookPage(@Query("BookId") Integer bookId);

    @GET("/DataService.svc/json/IncreaseBookViewCount")
    Call<ReturnResult> increaseBookViewCount(@Query("BookId") Integer bookId);

    /**
     * With the Gson converter the body must itself be a JSON string literal to convert to String;
     * a JSON object here fails conversion.
     */
    @GET("/DataService.svc/json/UpdateUserMenuDuration")
    Call<String> updateUserMenuDuration(@Query("MenuItemId") Integer menuItemId, @Query("Duration") Long duration);

    @GET("/DataService.svc/Json/GetAppVersion")
    Call<ReturnResult> getAppVersion(@Query("AppId") String appId);


    @GET("/DataService.svc/json/GetAppFeatureList")
    Call<ReturnResult> getAppFeatureList(@Query("ItemCount") Integer itemCount,
                                          @Query("LastItemId") Integer LastItemId);

    @GET("/DataService.svc/json/GetSectionList")
    Call<ReturnResult> getSectionList(@Query("ProjectId") Integer projectId);

    @GET("/DataService.svc/json/GetTaskBySectionId")
    Call<ReturnResult> getTaskBySectionId(@Query("SectionId") Integer sectionId);
}
