package calrivo.hungkimminhcorp.RandomCode;

import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import calrivo.hungkimminhcorp.AppRun;
import calrivo.hungkimminhcorp.R;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RandomCodeTest {

    @Before
    public void setUp() throws Exception {
        AppRun.servers();
    }

    @Test
    public void launcherShowsFeaturedHubs() throws Exception {
        final RandomCode activity = Robolectric.buildActivity(RandomCode.class).setup().get();
        final LinearLayout lineAppPublish = (LinearLayout) activity.findViewById(R.id.lineAppPublish);
        AppRun.idleUntil("featured hubs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(lineAppPublish).contains("Hub khác");
            }
        });
        System.out.println(AppRun.texts(activity.getWindow().getDecorView()));
        assertTrue(AppRun.texts(lineAppPublish).size() > 2);
    }
}
