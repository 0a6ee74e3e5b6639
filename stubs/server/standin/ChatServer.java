/*
 * Stand-in for the chat service that the chat screens reach: the HTTP calls of
 * chat_function.webservice_myxteam.WebServices_MyXteam (Login, GetContacts, InviteNewChatContact,
 * answered as ReturnResult JSON with ErrorCode, ErrorMessage and Data) and the chat socket that
 * chat_function.chat.SocketManager connects (socket.io, through netty-socketio). On a user's
 * connection it sends "online users" (the ids of the users online) to everyone and
 * "recentChatRoomFirst" (the user's conversations, newest first) to that user, and it relays a
 * "new message" to every member of the message's conversation. Every answer is computed from the
 * data file /standin/chat.json (users, contacts, conversations); passwords there are test data.
 * Both servers listen on 127.0.0.1 only.
 */
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Holds the loaded data and both servers. HTTP handler threads and socket.io event threads both
 * reach it, so every change to users, contacts, conversations, online counts and the message
 * counter is made while holding the instance lock.
 */
public class ChatServer {

    /**
     * Read with getResourceAsStream, so with its leading slash it names a path from the classpath
     * root.
     */
    public static final String DATA = "/standin/chat.json";
    /**
     * A request path that starts with this prefix is a service call, and the rest of the path
     * names the method: "/ChatService.svc/json/Login" gives "Login".
     */
    private static final String SERVICE = "/ChatService.svc/json/";
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    /**
     * Field names are capitalised because Gson reads and writes them as the JSON keys.
     */
    public static class User {
        public int UserId;
        public String UserName, Email, Password, Avatar;
    }

    /**
     * From a socket client only GroupId, ToUserId and Content are read; relay builds the stored
     * copy and fill sets the other fields.
     */
    public static class Msg {
        public int MessageId, FromUserId, ToUserId, GroupId;
        public String FromUserName, Content, CreatedDate;
    }

    /**
     * GroupId 0 marks a two-person conversation whose first two Members are the two users; any
     * other value is a group.
     */
    public static class Conversation {
        public int GroupId;
        public String GroupName;
        public List<Integer> Members;
        public List<Msg> Messages;
    }

    /**
     * One entry of "recentChatRoomFirst". For a two-person conversation, UserId, Name and Avatar
     * describe the other member.
     */
    public static class Room {
        public int GroupId, UserId;
        public String Name, Avatar;
        public Msg LastMessage;
    }

    /**
     * Keys of contacts are user ids as strings, because JSON object keys are always strings.
     */
    private static class Data {
        List<User> users;
        Map<String, List<Integer>> contacts;
        List<Conversation> conversations;
    }

    private final Data data;
    /**
     * Built in the constructor from data.contacts and kept symmetric by invites. LinkedHashSet
     * keeps the file's order and drops repeated ids.
     */
    private final Map<Integer, Set<Integer>> contacts = new HashMap<>();
    // Sockets connected per user: a user is online while one is.
    private final Map<Integer, Integer> online = new HashMap<>();
    private final HttpServer http;
    private final SocketIOServer socket;
    private final String url;
    private final String socketUrl;
    /**
     * The first fill makes it 1, so messages are numbered 1, 2, 3… in the order fill sees them,
     * and any ids in the file are replaced.
     */
    private int lastMessageId;

    /**
     * The HTTP server is created first because its free port gives url, which the avatars need.
     * Messages are then numbered, and only after that are handlers added and the servers started.
     */
    private ChatServer(String dataResource) throws IOException {
        InputStream in = ChatServer.class.getResourceAsStream(dataResource);
        data = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Data.class);
        in.close();
        // Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        for (User user : data.users) {
            user.Avatar = user.Avatar.replace("{base}", url);
            List<Integer> list = data.contacts.get(String.valueOf(user.UserId));
            // A user with no entry gets an empty set, so contacts.get is non-null for every loaded
            // user.
            contacts.put(user.UserId, new LinkedHashSet<>(list == null ? new ArrayList<Integer>() : list));
        }
        // Stored messages are numbered in file order, conversation by conversation.
        for (Conversation c : data.conversations) {
            for (Msg m : c.Messages) {
                fill(c, m);
            }
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        // netty-socketio is given a concrete port, taken by opening and closing a socket on port
        // 0.
        config.setPort(freePort());
        socket = new SocketIOServer(config);
        socketUrl = "http://127.0.0.1:" + config.getPort();
        socket.addConnectListener(client -> connected(client));
        socket.addDisconnectListener(client -> disconnected(client));
        socket.addEventListener("new message", Msg.class, new DataListener<Msg>() {
            @Override
            public void onData(SocketIOClient client, Msg m, AckRequest ack) {
                // The sender is the UserId of the socket's handshake; any FromUserId in the
                // message is ignored.
                relay(userOf(client), m);
            }
        });
        socket.start();
    }

    /** Starts both servers on free ports of 127.0.0.1 with the data file {@link #DATA}. */
    public static ChatServer start() throws IOException {
        return new ChatServer(DATA);
    }

    /** "http://127.0.0.1:PORT" of the HTTP calls, for WebServices_MyXteam.URL_CHAT. */
    public String url() {
        return url;
    }

    /** "http://127.0.0.1:PORT" of the socket, for SocketManager.URL_SOCKET. */
    public String socketUrl() {
        return socketUrl;
    }

    public void stop() {
        socket.stop();
        http.stop(0);
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        // Avatar paths get a PNG, and service paths get JSON. Any other path, or an unknown
        // method, gets a 404 with no body.
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/avatar/")) {
            // A 64×64 image whose colour BookServer.colour derives from the path.
            body = BookServer.png(64, 64, BookServer.colour(path));
            type = "image/png";
        } else if (path.startsWith(SERVICE)) {
            // The body is read before taking the lock, so only the call itself is serialised.
            Map<String, String> form = form(exchange);
            Map<String, Object> answer;
            synchronized (this) {
                answer = call(path.substring(SERVICE.length()), form);
            }
            body = answer == null ? null : new Gson().toJson(answer).getBytes("UTF-8");
        } else {
            body = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        // Closing the response body ends the exchange.
        out.close();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * ErrorCode 0 comes with Data; any other code explains a refusal. Login compares the password
     * exactly, so an invited member without a password can never log in.
     */
    private Map<String, Object> call(String method, Map<String, String> form) {
        // A missing Email becomes "", so trim, the matcher and the lookups never see null.
        String email = form.get("Email") == null ? "" : form.get("Email").trim();
        if (method.equals("Login")) {
            User user = byEmail(email);
            if (user == null || user.Password == null || !user.Password.equals(form.get("Password"))) {
                return result(2, "Email hoặc mật khẩu không đúng", null);
            }
            return result(0, "", member(user));
        }
        // A missing or non-numeric UserId parses to -1, which finds no user unless one has that
        // id, and then the answer is code 100.
        User user = byId(parseInt(form.get("UserId")));
        if (method.equals("GetContacts")) {
            if (user == null) {
                return result(100, "Không có quyền truy cập", null);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            // Contacts come in set order, which is file order followed by later invites.
            for (int id : contacts.get(user.UserId)) {
                list.add(member(byId(id)));
            }
            return result(0, "", list);
        }
        if (method.equals("InviteNewChatContact")) {
            if (user == null) {
                return result(100, "Không có quyền truy cập", null);
            }
            if (!EMAIL.matcher(email).matches()) {
                return result(2, "Email không hợp lệ", null);
            }
            // Checked before any lookup, and without regard to case.
            if (email.equalsIgnoreCase(user.Email)) {
                return result(3, "Không thể mời chính mình", null);
            }
            User invited = byEmail(email);
            // A known user who is not yet a contact falls through and is added.
            if (invited != null && contacts.get(user.UserId).contains(invited.UserId)) {
                return result(1, "Email đã có trong danh bạ", null);
            }
            if (invited == null) {
                // An email with no account yet becomes a member who has not signed up (no password).
                invited = new User();
                // The new id is one more than the last user's id in list order. With users 1, 2,
                // 5, the new one gets 6, so ids stay unique only while the last user holds the
                // highest id.
                invited.UserId = data.users.get(data.users.size() - 1).UserId + 1;
                invited.UserName = email.substring(0, email.indexOf('@'));
                invited.Email = email;
                invited.Avatar = "";
                data.users.add(invited);
                contacts.put(invited.UserId, new LinkedHashSet<Integer>());
            }
            // Both directions are added, so each user lists the other in GetContacts.
            contacts.get(user.UserId).add(invited.UserId);
            contacts.get(invited.UserId).add(user.UserId);
            return result(0, "", member(invited));
        }
        return null;
    }

    /**
     * LinkedHashMap keeps the JSON keys in the order ErrorCode, ErrorMessage, Data.
     */
    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ErrorCode", code);
        r.put("ErrorMessage", message);
        r.put("Data", data);
        return r;
    }

    /**
     * Copies the public fields of a user; Password is never sent.
     */
    private static Map<String, Object> member(User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("UserId", user.UserId);
        m.put("UserName", user.UserName);
        m.put("Email", user.Email);
        m.put("Avatar", user.Avatar);
        return m;
    }

    /**
     * Linear search that ignores case; the first user in list order wins.
     */
    private User byEmail(String email) {
        for (User user : data.users) {
            if (user.Email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private User byId(int id) {
        for (User user : data.users) {
            if (user.UserId == id) {
                return user;
            }
        }
        return null;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well, so both null and text become
     * -1.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- socket

    private int userOf(SocketIOClient client) {
        // A client names itself with the UserId parameter of its connection URL: "…?UserId=3"
        // gives 3.
        return parseInt(client.getHandshakeData().getSingleUrlParam("UserId"));
    }

    /**
     * An unknown id is disconnected before it is counted. Counting sockets keeps a user with two
     * open sockets online until both close.
     */
    private void connected(SocketIOClient client) {
        int userId = userOf(client);
        if (byId(userId) == null) {
            client.disconnect();
            return;
        }
        List<Room> rooms;
        synchronized (this) {
            Integer n = online.get(userId);
            online.put(userId, n == null ? 1 : n + 1);
            rooms = rooms(userId);
        }
        // Joining the room "user"+id lets relay reach every socket of that user.
        client.joinRoom("user" + userId);
        client.sendEvent("recentChatRoomFirst", rooms);
        // Sent to all clients, the new one included.
        socket.getBroadcastOperations().sendEvent("online users", onlineIds());
    }

    /**
     * A socket that was never counted, such as a rejected one, changes nothing and sends nothing.
     * A count of 2 drops to 1, and the user stays online.
     */
    private void disconnected(SocketIOClient client) {
        int userId = userOf(client);
        synchronized (this) {
            Integer n = online.get(userId);
            if (n == null) {
                return;
            }
            if (n > 1) {
                online.put(userId, n - 1);
            } else {
                online.remove(userId);
            }
        }
        socket.getBroadcastOperations().sendEvent("online users", onlineIds());
    }

    private synchronized List<Integer> onlineIds() {
        // TreeSet sorts the ids, so online users {7, 2, 5} are sent as [2, 5, 7].
        return new ArrayList<>(new TreeSet<>(online.keySet()));
    }

    /** The user's conversations, the one with the newest message first. */
    private List<Room> rooms(int userId) {
        List<Room> rooms = new ArrayList<>();
        for (Conversation c : data.conversations) {
            // Two-person conversations with no messages are left out; groups are listed even when
            // empty.
            if (!c.Members.contains(userId) || (c.GroupId == 0 && c.Messages.isEmpty())) {
                continue;
            }
            Room room = new Room();
            room.GroupId = c.GroupId;
            room.Name = c.GroupName;
            room.Avatar = "";
            if (c.GroupId == 0) {
                // The other member is whichever of the first two ids is not the user.
                User other = byId(c.Members.get(0) == userId ? c.Members.get(1) : c.Members.get(0));
                room.UserId = other.UserId;
                room.Name = other.UserName;
                room.Avatar = other.Avatar;
            }
            // relay appends, so the last message in the list is the newest.
            room.LastMessage = c.Messages.isEmpty() ? null : c.Messages.get(c.Messages.size() - 1);
            rooms.add(room);
        }
        // "yyyy-MM-dd HH:mm:ss" strings sort in time order, so comparing b to a puts the newest
        // first. Rooms with no message date as "" and come last.
        Collections.sort(rooms, (a, b) -> date(b).compareTo(date(a)));
        return rooms;
    }

    private static String date(Room room) {
        return room.LastMessage == null ? "" : room.LastMessage.CreatedDate;
    }

    /**
     * Stores a message sent by a user and sends it to every member of its conversation, the sender
     * included. A group message needs the sender to be a member; a message to a user needs that
     * user among the sender's contacts.
     */
    private void relay(int from, Msg m) {
        Msg sent;
        List<Integer> members;
        synchronized (this) {
            Conversation conversation = null;
            for (Conversation c : data.conversations) {
                // A group message matches by GroupId, and a direct one matches the GroupId 0
                // conversation holding both users. The loop doesn't stop at a match, so the last
                // one wins.
                if (m.GroupId != 0 ? c.GroupId == m.GroupId
                        : c.GroupId == 0 && c.Members.contains(from) && c.Members.contains(m.ToUserId)) {
                    conversation = c;
                }
            }
            if (m.GroupId != 0 && (conversation == null || !conversation.Members.contains(from))) {
                return;
            }
            // A direct message needs an existing sender who has the recipient as a contact; group
            // messages skip this check.
            if (m.GroupId == 0 && (byId(from) == null || !contacts.get(from).contains(m.ToUserId))) {
                return;
            }
            // The first direct message between two contacts creates their conversation, with
            // GroupId 0 and members [from, to].
            if (conversation == null) {
                conversation = new Conversation();
                conversation.Members = new ArrayList<>(java.util.Arrays.asList(from, m.ToUserId));
                conversation.Messages = new ArrayList<>();
                data.conversations.add(conversation);
            }
            sent = new Msg();
            sent.FromUserId = from;
            sent.Content = m.Content;
            // A new formatter is made for each message because SimpleDateFormat isn't thread-safe.
            sent.CreatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            fill(conversation, sent);
            conversation.Messages.add(sent);
            members = conversation.Members;
        }
        for (int member : members) {
            // The sender's sockets get the message too, now carrying MessageId, CreatedDate and
            // FromUserName.
            socket.getRoomOperations("user" + member).sendEvent("new message", sent);
        }
    }

    /**
     * For a group, ToUserId is 0. For a two-person conversation it is the member other than the
     * sender: with Members [4, 9] and sender 9, ToUserId is 4.
     */
    private void fill(Conversation c, Msg m) {
        m.MessageId = ++lastMessageId;
        m.GroupId = c.GroupId;
        m.ToUserId = c.GroupId != 0 ? 0 : (c.Members.get(0) == m.FromUserId ? c.Members.get(1) : c.Members.get(0));
        m.FromUserName = byId(m.FromUserId).UserName;
    }
}
