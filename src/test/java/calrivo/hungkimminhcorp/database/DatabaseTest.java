package calrivo.hungkimminhcorp.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.AppModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static AppModel hub(int id, String code) {
        AppModel app = new AppModel();
        app.setAppId(id);
        app.setAppCode(code);
        app.setAppName("Hub " + code);
        return app;
    }

    @Test
    public void hubsAreListedNewestFirstAndReopeningMovesOneToTheTop() {
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(db.isExistsAppInfo());
        db.insertAppInfo(hub(1, "EPAPER"));
        db.insertAppInfo(hub(2, "SACHHAY"));
        db.insertAppInfo(hub(1, "EPAPER"));
        ArrayList<AppModel> hubs = db.getArrayAppInfo();
        assertEquals(2, hubs.size());
        assertEquals("EPAPER", hubs.get(0).getAppCode());
        assertEquals("SACHHAY", hubs.get(1).getAppCode());
        assertTrue(db.isExistsAppInfo(2));
        assertEquals("Hub SACHHAY", db.getAppInfo("SACHHAY").getAppName());
    }

    @Test
    public void deletedHubIsGone() {
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());
        db.insertAppInfo(hub(3, "AUDIOBOOK"));
        db.deleteAppInfoAppCode("AUDIOBOOK");
        assertFalse(db.isExistsAppInfo(3));
        assertNull(db.getAppInfo("AUDIOBOOK"));
        assertFalse(db.isExistsAppInfo());
    }
}
