package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * GetAppVersion: the newest version code of the app. The key keeps the service's spelling.
 */
public class AppVersionModel implements Serializable {

    private int AppVerion;

    public int getAppVerion() {
        return AppVerion;
    }
}
