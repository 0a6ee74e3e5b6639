package calrivo.hungkimminhcorp.chat_function.webservice_myxteam;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.chat.objects.WorkspaceMemberModel;

/**
 * Synchronous calls to the chat server (run them off the main thread). Each answer is a
 * ReturnResult whose ErrorCode, ErrorMessage and Data are read here; null means the server could
 * not be reached or gave no answer.
 */
public class WebServices_MyXteam {
    public static String URL_CHAT = "http://api.chatservice.example";
    private static final String SERVICE = "/ChatService.svc/json/";

    Context context;
    private OkHttpClient client = new OkHttpClient();

    public WebServices_MyXteam(Context context) {
        this.context = context;
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Signs in. ErrorCode 0: Data is the UserModel.
     */
    public ReturnResult Login(String email, String password) {
        return post("Login", new FormEncodingBuilder().add("Email", email).add("Password", password), UserModel.class);
    }

    /**
     * The user's contacts. ErrorCode 0: Data is an ArrayList of WorkspaceMemberModel.
     */
    public ReturnResult GetContacts(int userId) {
        return post("GetContacts", new FormEncodingBuilder().add("UserId", String.valueOf(userId)),
                new TypeToken<ArrayList<WorkspaceMemberModel>>() {
                }.getType());
    }

    /**
     * Invites email into the user's contacts. The result carries ErrorCode (0: Data is the new
     * WorkspaceMemberModel; 1: the email is already a contact); null means the server could not be
     * reached.
     */
    public ReturnResult InviteNewChatContact(String email, int userId) {
        return post("InviteNewChatContact", new FormEncodingBuilder().add("Email", email).add("UserId", String.valueOf(userId)),
                WorkspaceMemberModel.class);
    }

    private ReturnResult post(String method, FormEncodingBuilder form, Type dataType) {
        try {
            Request request = new Request.Builder().url(URL_CHAT + SERVICE + method).post(form.build()).build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            JsonObject obj = (JsonObject) new JsonParser().parse(response.body().string());
            ReturnResult result = new ReturnResult();
            result.setErrorCode(obj.get("ErrorCode").getAsInt());
            JsonElement message = obj.get("ErrorMessage");
            if (message != null && !message.isJsonNull()) {
                result.setErrorMessage(message.getAsString());
            }
            JsonElement data = obj.get("Data");
            if (result.getErrorCode() == ReturnResult.ERROR_CODE_THANH_CONG && data != null && !data.isJsonNull()) {
                result.setData(new Gson().fromJson(data, dataType));
            }
            return result;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
