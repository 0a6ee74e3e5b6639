package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A hub (published app) as GetAppInfo / GetAppFeatureList return it. Field names are the
 * service's JSON keys. LocalImageLogo, LocalImageStringSplass and ReferenceItemIdFirst are
 * local only: they are set before the hub is saved in the Database. A hub read back from the
 * Database has no Layout and no Menus.
 */
public class AppModel implements Serializable {

    private int AppId;
    private String AppCode;
    public String AppName;
    private int SolomoadsId;
    private AppLayoutModel Layout;
    private ArrayList<AppMenuModel> Menus;

    private String LocalImageLogo;
    private String LocalImageStringSplass;
    private String ReferenceItemIdFirst;

    public int getAppId() {
        return AppId;
    }

    public void setAppId(int appId) {
        AppId = appId;
    }

    public String getAppCode() {
        return AppCode;
    }

    public void setAppCode(String appCode) {
        AppCode = appCode;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public int getSolomoadsId() {
        return SolomoadsId;
    }

    public AppLayoutModel getLayout() {
        return Layout;
    }

    public ArrayList<AppMenuModel> getMenus() {
        return Menus;
    }

    public String getLocalImageLogo() {
        return LocalImageLogo;
    }

    public void setLocalImageLogo(String localImageLogo) {
        LocalImageLogo = localImageLogo;
    }

    public String getLocalImageStringSplass() {
        return LocalImageStringSplass;
    }

    public void setLocalImageStringSplass(String localImageStringSplass) {
        LocalImageStringSplass = localImageStringSplass;
    }

    public String getReferenceItemIdFirst() {
        return ReferenceItemIdFirst;
    }

    public void setReferenceItemIdFirst(String referenceItemIdFirst) {
        ReferenceItemIdFirst = referenceItemIdFirst;
    }
}
