/*
 * Holds one service reply as an error code, a message and a Data payload, plus one string field
 * per endpoint named after that endpoint's result key. The code, message and payload are set
 * through setters, as WebServicesRetrofix.parse does after reading the matching JSON keys. The
 * per-endpoint string fields have only getters, so they are filled solely by Gson writing to
 * fields that match JSON key names during response conversion.
 */
package calrivo.hungkimminhcorp.LibRetrofix;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ReturnResult implements Serializable {
    /**
     * Error code values a reply may carry; callers compare them with getErrorCode.
     */
    public final static int ERROR_CODE_100_KHONG_CO_QUYEN_TRUY_CAP_WEB_SERVICE = 100;
    public final static int ERROR_CODE_THANH_CONG = 0;
    public final static int ERROR_CODE_1_EMAIL_DA_CO_TRONG_DANH_BA = 1;
    public final static int ERROR_CODE_EXCEPTION = 115;


    private int ErrorCode;
    private String ErrorMessage;
    /**
     * Left null by the constructor; parse puts a model, a list of models or null here depending on
     * the class it is given, so readers must cast by what they asked for.
     */
    private Object Data;


    /**
     * Starts the code at -1 so a reply with no ErrorCode key stays distinct from 0 and the other
     * constants above; the message starts empty rather than null.
     */
    public ReturnResult() {
        ErrorCode = -1;
        ErrorMessage = "";
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        Data = data;
    }


    /**
     * Gson matches these fields to JSON keys by exact, case-sensitive name, so a body like
     * {"GetAppInfoResult":"..."} fills GetAppInfoResult; renaming a field breaks that mapping, and
     * a JSON object or array under the key makes conversion into String fail.
     */
    @Expose
    private String GetAppInfoResult;
    @Expose
    private String GetBookPageResult;
    @Expose
    private String GetBookByBookSetResult;
    @Expose
    private String GetBookSetByCategoryResult;
    @Expose
    private String GetAdsListResult;
    @Expose
    private String GetAppVersionResult;
    @Expose
    private String GetSectionListResult;
    @Expose
    private String GetTaskBySectionIdResult;
    @Expose
    private String GetPublicAppListResult;
    @Expose
    private String GetIncreaseBookViewCountResult;
    @Expose
    private String GetBookInfoResult;
    @Expose
    private String GetAppFeatureListResult;

    public String getGetAppInfoResult() {
        return GetAppInfoResult;
    }

    public String getGetBookPageResult() {
        return GetBookPageResult;
    }

    public String getGetBookByBookSetResult() {
        return GetBookByBookSetResult;
    }

    public String getGetBookSetByCategoryResult() {
        return GetBookSetByCategoryResult;
    }

    public String getGetAdsListResult() {
        return GetAdsListResult;
    }

    public String getGetAppVersionResult() {
        return GetAppVersionResult;
    }

    public String getGetSectionListResult() {
        return GetSectionListResult;
    }

    public String getGetTaskBySectionIdResult() {
        return GetTaskBySectionIdResult;
    }

    public String getGetPublicAppListResult() {
        return GetPublicAppListResult;
    }

    public String getGetIncreaseBookViewCountResult() {
        return GetIncreaseBookViewCountResult;
    }

    public String getGetBookInfoResult() {
        return GetBookInfoResult;
    }

    public String getGetAppFeatureListResult() {
        return GetAppFeatureListResult;
    }
}
