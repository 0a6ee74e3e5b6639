/*
 * Exercises the chat feature under Robolectric: sign-in, profile, contacts, invitations, the
 * recent-rooms list and conversations. Each test runs against a ChatServer started in setUp and
 * reached through the static URL fields of WebServices_MyXteam and SocketManager. Most tests sign
 * user 1 in by writing the login result to file (signedIn), open MainActivity with the EPAPER hub
 * fetched directly (main), and run SocketManager so MainActivity.mSocket connects (connect). Extra
 * socket.io clients made by client() act as other users. tearDown disconnects these clients and
 * the shared static socket, then stops the server.
 */
package calrivo.hungkimminhcorp.chat_function;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;

import calrivo.hungkimminhcorp.AppRun;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.chat.DanhbaActivity;
import calrivo.hungkimminhcorp.chat_function.chat.MH21_Chat_Group_And_User_Activity;
import calrivo.hungkimminhcorp.chat_function.chat.MH25_Fragment_1;
import calrivo.hungkimminhcorp.chat_function.chat.MH26_Add_Contact;
import calrivo.hungkimminhcorp.chat_function.chat.RecentActivity;
import calrivo.hungkimminhcorp.chat_function.chat.SocketManager;
import calrivo.hungkimminhcorp.chat_function.chat.objects.Message;
import calrivo.hungkimminhcorp.chat_function.chat.objects.UserModel;
import calrivo.hungkimminhcorp.chat_function.login.MH02_Login_Activity;
import calrivo.hungkimminhcorp.chat_function.login.MH15_User_Detail_Activity;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.chat_function.webservice_myxteam.WebServices_MyXteam;
import standin.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private ChatServer chat;
    private Application app;
    /**
     * Every socket from client() is kept here for tearDown. A CopyOnWriteArrayList allows
     * iteration while another thread may still add to it.
     */
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRun.servers();
        chat = ChatServer.start();
        WebServices_MyXteam.URL_CHAT = chat.url();
        SocketManager.URL_SOCKET = chat.socketUrl();
        // mSocket is static and outlives each test, so it is cleared here; connect() then waits
        // for a new, connected one.
        MainActivity.mSocket = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clients go first, before the server stops. mSocket stays null in tests that never call
        // connect().
        for (Socket client : clients) {
            client.disconnect();
        }
        if (MainActivity.mSocket != null) {
            MainActivity.mSocket.disconnect();
        }
        chat.stop();
    }

    @Test
    public void signInFromTheChatRowSavesTheUserAndOpensRecent() throws Exception {
        // With no user saved, the chat row opens the login screen with GO_TO_CHAT set. Signing in
        // there finishes it, starts RecentActivity and writes the user to file. The still-running
        // MainActivity then shows the user in its drawer.
        MainActivity main = main();
        main.findViewById(R.id.relaItemChat).performClick();
        Intent login = Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(login.getBooleanExtra("GO_TO_CHAT", false));
        final MH02_Login_Activity activity = Robolectric.buildActivity(MH02_Login_Activity.class, login).setup().get();
        signIn(activity, "an@hubapp.example", "an-123456");
        AppRun.idleUntil("sign in", () -> activity.isFinishing());

        assertEquals(RecentActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Nguyễn Văn An", MyUtils.getUserModelFromFile(app).getUserName());
        AppRun.idleUntil("drawer user", () -> main.findViewById(R.id.linearUser).getVisibility() == View.VISIBLE);
        assertTrue(AppRun.texts(main.findViewById(R.id.linearUser)).contains("Nguyễn Văn An"));
    }

    @Test
    public void profileShowsTheSignedInUser() throws Exception {
        signedIn();
        MainActivity main = main();
        // MainActivity's own setup may queue started activities. Clearing them makes the next one
        // the profile screen opened by the click.
        Shadows.shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.linearUser).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        Activity profile = Robolectric.buildActivity(MH15_User_Detail_Activity.class, intent).setup().get();
        List<String> texts = AppRun.texts(profile.getWindow().getDecorView());
        assertTrue(texts.contains("Nguyễn Văn An"));
        assertTrue(texts.contains("an@hubapp.example"));
    }

    @Test
    public void contactsListTheUsersContactsAndOpenAConversation() throws Exception {
        signedIn();
        final DanhbaActivity contacts = Robolectric.buildActivity(DanhbaActivity.class).setup().get();
        // Waits for one expected contact, then checks the other two at once. The user who is only
        // added by the invite test must not be listed yet.
        AppRun.idleUntil("contacts", () -> shown(contacts).contains("Phạm Thu Dung"));
        assertTrue(shown(contacts).containsAll(java.util.Arrays.asList("Trần Thị Bình", "Lê Văn Cường")));
        assertFalse(shown(contacts).contains("Hoàng Minh Em"));
        assertFalse(AppRun.texts(contacts.getWindow().getDecorView()).contains(app.getString(R.string.app_name)));

        ListView list = (ListView) contacts.findViewById(R.id.chatListView);
        // The id argument is 0, so the USER_ID of 2 in the started intent must come from the first
        // row's data.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = Shadows.shadowOf(contacts).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra(MH21_Chat_Group_And_User_Activity.USER_ID, 0));
    }

    @Test
    public void invitingANewEmailAddsItToTheContacts() throws Exception {
        signedIn();
        // The contacts screen stays open during the invite; its list later shows the invited user
        // without the screen being built again.
        final DanhbaActivity contacts = Robolectric.buildActivity(DanhbaActivity.class).setup().get();
        AppRun.idleUntil("contacts", () -> shown(contacts).contains("Phạm Thu Dung"));
        MH26_Add_Contact invite = Robolectric.buildActivity(MH26_Add_Contact.class).setup().get();
        invite(invite, "em@hubapp.example");
        // invite() resets ShadowToast first, so a non-null latest toast means the answer has
        // arrived.
        AppRun.idleUntil("invite answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.invite_success), ShadowToast.getTextOfLatestToast());
        AppRun.idleUntil("new contact", () -> shown(contacts).contains("Hoàng Minh Em"));
    }

    @Test
    public void socketCarriesTheServersEventsToMainActivity() throws Exception {
        signedIn();
        main();
        // MainActivity starts SocketManager as a service during setup. Robolectric does not run
        // it, so connect() does.
        assertEquals(SocketManager.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        connect();
        // The server's events are written to files: the recent rooms, and chat_user_online.json
        // holding [1], only user 1 being online.
        AppRun.idleUntil("recent rooms", () -> MyUtils.readJsonRecentChatRoomFirstFromFile(app) != null);
        assertTrue(MyUtils.readJsonRecentChatRoomFirstFromFile(app).contains("Nhóm biên tập"));
        File online = new File(app.getFilesDir(), "chat_user_online.json");
        AppRun.idleUntil("online users", () -> online.exists() && "[1]".equals(FileUtils.readFileToString(online, "UTF-8")));
        // Upgraded from polling to a websocket (okhttp-ws and okhttp of one version).
        Field engine = Manager.class.getDeclaredField("engine");
        Field transport = io.socket.engineio.client.Socket.class.getDeclaredField("transport");
        engine.setAccessible(true);
        transport.setAccessible(true);
        AppRun.idleUntil("websocket", () -> ((Transport) transport.get(engine.get(MainActivity.mSocket.io()))).name.equals("websocket"));
    }

    @Test
    public void recentListsConversationsAndMovesTheNewestToTop() throws Exception {
        signedIn();
        main();
        connect();
        final RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
        // shown() flattens the list into texts, two per row as the asserts read them (name, then
        // last message). So 6 texts are 3 rooms, and index 4 is the third room's name.
        AppRun.idleUntil("rooms", () -> shown(recent).size() == 6);
        assertEquals("Nhóm biên tập", shown(recent).get(0));
        assertEquals("Phạm Thu Dung", shown(recent).get(4));

        Intent intent = new Intent(MH25_Fragment_1.ACTION_WHEN_HAVE_NEW_MESSAGE);
        // Gson builds a Message from user 4 to user 1. The broadcast makes RecentActivity move
        // that room to index 0, with the new content at index 1.
        intent.putExtra("MESSAGE", message("{MessageId: 50, FromUserId: 4, ToUserId: 1, FromUserName: 'Phạm Thu Dung', Content: 'Đã sửa xong'}"));
        app.sendBroadcast(intent);
        AppRun.idleUntil("moved room", () -> shown(recent).get(0).equals("Phạm Thu Dung"));
        assertEquals("Đã sửa xong", shown(recent).get(1));

        ListView list = (ListView) recent.findViewById(R.id.chatListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The top row is now user 4's room, so the click opens a conversation with USER_ID 4.
        assertEquals(4, Shadows.shadowOf(recent).getNextStartedActivity().getIntExtra(MH21_Chat_Group_And_User_Activity.USER_ID, 0));
    }

    @Test
    public void conversationSendsAndShowsMessagesOnBothSides() throws Exception {
        signedIn();
        main();
        connect();
        List<String> binh = new CopyOnWriteArrayList<>();
        Socket other = client(2, binh);
        final Activity room = room(MH21_Chat_Group_And_User_Activity.USER_ID, 2);
        send(room, "Chào Bình");
        AppRun.idleUntil("own message", () -> shown(room).contains("Chào Bình"));
        // User 2's client must receive exactly one relayed copy, and it must carry the text.
        AppRun.idleUntil("relayed", () -> binh.size() == 1 && binh.get(0).contains("Chào Bình"));

        // Sent from user 2's own socket with no sender fields in the JSON; the room must still
        // show user 2's name, checked next.
        other.emit("new message", new org.json.JSONObject("{ToUserId: 1, Content: 'Chào An'}"));
        AppRun.idleUntil("their message", () -> shown(room).contains("Chào An"));
        assertTrue(shown(room).contains("Trần Thị Bình"));

        Intent file = new Intent(MH21_Chat_Group_And_User_Activity.ACTION_BEGIN_SEND_FILE);
        // IsUploading true makes the room add a row showing the chat_dang_tai_tep text.
        file.putExtra("MESSAGE", message("{MessageId: 90, FromUserId: 2, ToUserId: 1, IsUploading: true}"));
        app.sendBroadcast(file);
        AppRun.idleUntil("uploading file", () -> shown(room).contains(app.getString(R.string.chat_dang_tai_tep)));
    }

    @Test
    public void signInFailuresShowTheirMessageAndSaveNobody() throws Exception {
        final MH02_Login_Activity activity = Robolectric.buildActivity(MH02_Login_Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the login shows internet_not_connected. The check is asserted
        // without idling, so it happens within the click.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        signIn(activity, "an@hubapp.example", "an-123456");
        assertEquals(app.getString(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());

        // The saved NetworkInfo is put back for the wrong-password case. There the server's
        // message is shown, no user is written and the screen stays open.
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        signIn(activity, "an@hubapp.example", "sai-mat-khau");
        AppRun.idleUntil("answer", () -> "Email hoặc mật khẩu không đúng".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MyUtils.getUserModelFromFile(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void inviteAnswersByErrorCodeAndChecksTheEmail() throws Exception {
        signedIn();
        MH26_Add_Contact invite = Robolectric.buildActivity(MH26_Add_Contact.class).setup().get();
        invite(invite, "");
        // An empty address gets no toast at all, and one without a dotted domain gets
        // email_invalid. Neither needs idling, so both are decided within the click.
        assertNull(ShadowToast.getTextOfLatestToast());
        invite(invite, "binh@hubapp");
        assertEquals(app.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());

        invite(invite, "binh@hubapp.example");
        AppRun.idleUntil("known contact", () -> app.getString(R.string.email_exists_in_contacts).equals(ShadowToast.getTextOfLatestToast()));
        // Another code: its message is shown.
        invite(invite, "an@hubapp.example");
        AppRun.idleUntil("own email", () -> "Không thể mời chính mình".equals(ShadowToast.getTextOfLatestToast()));

        // Binding port 0 takes a free port; closing it leaves a port with nothing listening, so
        // the invite's connection is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        WebServices_MyXteam.URL_CHAT = "http://127.0.0.1:" + closed.getLocalPort();
        invite(invite, "khac@hubapp.example");
        AppRun.idleUntil("no server", () -> app.getString(R.string.khong_the_lien_lac_voi_may_chu).equals(ShadowToast.getTextOfLatestToast()));
        // The typed address stays in the field after the failure, ready to be sent again.
        assertEquals("khac@hubapp.example", ((EditText) invite.findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void aGroupMessageReachesItsMembersOnly() throws Exception {
        signedIn();
        main();
        connect();
        List<String> cuong = new CopyOnWriteArrayList<>();
        client(3, cuong);
        // Group 9 and a direct room with user 3 are open side by side. User 3's client must get
        // the group message exactly once.
        final Activity group = room(MH21_Chat_Group_And_User_Activity.GROUP_ID, 9);
        final Activity direct = room(MH21_Chat_Group_And_User_Activity.USER_ID, 3);
        send(group, "Hẹn 9 giờ");
        AppRun.idleUntil("group message", () -> shown(group).contains("Hẹn 9 giờ") && cuong.size() == 1);
        // A fixed wait gives a wrongly routed copy time to reach the direct room before it is
        // checked.
        AppRun.idleFor(300);
        assertFalse(shown(direct).contains("Hẹn 9 giờ"));
    }

    // ------------------------------------------------------------ helpers

    private MainActivity main() throws Exception {
        WebServicesRetrofix ws = new WebServicesRetrofix(app);
        // Calls the hub service synchronously with Retrofit's execute() on the test thread. The
        // parsed AppModel is handed over as APP_MODEL, as the splash would do.
        ReturnResult info = ws.initializeRes().getAppInfo("EPAPER", "test").execute().body();
        AppModel hub = (AppModel) ws.parse(info.getGetAppInfoResult(), AppModel.class).getData();
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.APP_MODEL, hub);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Signs Nguyễn Văn An (UserId 1) in. */
    private void signedIn() {
        // A direct, synchronous login; the returned user is written to the file that
        // getUserModelFromFile reads, so screens treat user 1 as signed in without the login
        // screen.
        ReturnResult res = new WebServices_MyXteam(app).Login("an@hubapp.example", "an-123456");
        MyUtils.writeUserModelToFile(app, (UserModel) res.getData());
    }

    /** Runs SocketManager as the system would after MainActivity started it; waits for the connection. */
    private void connect() throws Exception {
        // create() then startCommand with flags 0 and startId 1 runs the service as a started
        // service would be run. The wait ends once MainActivity.mSocket exists and is connected.
        Robolectric.buildService(SocketManager.class).create().startCommand(0, 1);
        AppRun.idleUntil("socket", () -> MainActivity.mSocket != null && MainActivity.mSocket.connected());
    }

    private Socket client(int userId, final List<String> received) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives this client its own Manager rather than sharing one with the app's socket
        // to the same URL. The UserId query marks which user the socket belongs to.
        options.forceNew = true;
        options.query = "UserId=" + userId;
        final Socket socket = IO.socket(chat.socketUrl(), options);
        // Each payload is stored as its JSON string. The listener runs on the socket's event
        // thread, hence the CopyOnWriteArrayList callers pass in.
        socket.on("new message", args -> received.add(args[0].toString()));
        socket.connect();
        clients.add(socket);
        AppRun.idleUntil("client", () -> socket.connected());
        return socket;
    }

    private Activity room(String key, int id) {
        // key is USER_ID for a direct conversation or GROUP_ID for a group, with id the user or
        // group number.
        Intent intent = new Intent(app, MH21_Chat_Group_And_User_Activity.class).putExtra(key, id);
        return Robolectric.buildActivity(MH21_Chat_Group_And_User_Activity.class, intent).setup().get();
    }

    private static void send(Activity room, String text) {
        ((EditText) room.findViewById(R.id.chatEdMessage)).setText(text);
        room.findViewById(R.id.chatBtnSend).performClick();
    }

    private static void signIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.chatEdEmail)).setText(email);
        ((EditText) login.findViewById(R.id.chatEdPassword)).setText(password);
        login.findViewById(R.id.chatBtnLogin).performClick();
    }

    private static void invite(Activity invite, String email) {
        // Clears toasts first, so callers can tell no toast (null) from one left by an earlier
        // invite.
        ShadowToast.reset();
        ((EditText) invite.findViewById(R.id.editText1)).setText(email);
        invite.findViewById(R.id.button1).performClick();
    }

    private static Message message(String json) {
        // fromJson(String) reads leniently, so the single-quoted, bare-key JSON written in the
        // tests parses.
        return new Gson().fromJson(json, Message.class);
    }

    private static List<String> shown(Activity activity) {
        // All texts inside the activity's chatListView; the tests read them both by content and by
        // position.
        return AppRun.texts(activity.findViewById(R.id.chatListView));
    }
}
