package calrivo.hungkimminhcorp.Config;

/**
 * Build settings of the app, the book service's credentials and the shared keys.
 */
public class Config {

    // Credentials sent as headers to the book service (WebServicesRetrofix).
    public static final String USERNAME = "Android";
    public static final String PASSWORD = "YOUR_PASSWORD";
    public static final String APP_ID = "1";
    public static final String TagId = "0";
    // Developer key of the YouTube player (View_Youtube).
    public static final String DEVELOPER_KEY_YOUTUBE = "YOUR_YOUTUBE_DEVELOPER_KEY";

    // Hub opened by SplassScreen when it is started with no extras. Replaced by the code of the
    // hub last opened.
    public static String APP_CODE = "EPAPER";

    // A portal build lists every hub (RandomCode) and lets the user enter a hub code.
    public static boolean IS_APP_PORTAL = true;

    // Hubs asked for in one GetAppFeatureList request.
    public static final int SIZE_REQUEST = 10;
    // Hubs shown in the "other hubs" grid before the "more" link.
    public static final int SIZE_MORE = 6;

    // SocialType values of a menu item (ItemType 3).
    public static final String MY_X_TEAM_CHAT = "MyXTeamChat";
    public static final String MY_X_TEAM_CONTACT = "MyXTeamContact";
    public static final String FACEBOOK = "Facebook";
    public static final String YOUTUBE = "Youtube";
    public static final String ARTICLE = "Article";
    public static final String MAP = "Map";

    // Chat project of the MyXTeam menu opened last.
    public static int PROJECT_ID = 0;

    // Pref key (int): the drawer menu item selected last.
    public static final String POSITION_CLICK_ITEM_MENU = "POSITION_CLICK_ITEM_MENU";
    // Extra keys (int) of MainActivity.ACTION_HEIGHT_ITEM_MENU and ACTION_ITEM_MENU.
    public static final String HEIGHT_TIEM_MENU = "HEIGHT_ITEM_MENU";
    public static final String ITEM_POSITION = "ITEM_POSITION";

    // Sent when the book player (Media_Player_HubApp) closes.
    public static final String ACTION_FINISH_MEDIA_PLAYER_HKM = "calrivo.hungkimminhcorp.ACTION_FINISH_MEDIA_PLAYER_HKM";
}
