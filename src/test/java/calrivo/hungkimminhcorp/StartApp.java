/*
 * Finds the launcher activity by querying the package manager with a MAIN/LAUNCHER intent limited
 * to this package, builds it and makes it visible. After the hub lists appear, it renders the
 * decor view to a PNG. Before the activity is created, the chat URLs are pointed at a locally
 * started ChatServer, which is stopped at the end.
 */
package calrivo.hungkimminhcorp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import calrivo.hungkimminhcorp.chat_function.chat.SocketManager;
import calrivo.hungkimminhcorp.chat_function.webservice_myxteam.WebServices_MyXteam;
import standin.ChatServer;

/**
 * The app's start: runs it under Robolectric from the launcher that the manifest declares, with the stand-in servers up,
 * idles until the launcher's hub lists have loaded, prints the texts the screen shows and writes its picture to
 * target/launcher.png. Run it with the README's start command (`mvn test` does not pick it up by its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.servers();
        ChatServer chat = ChatServer.start();
        // Both chat URLs are static and must be set before the activity is built, since the screen
        // may reach the chat service while it starts.
        WebServices_MyXteam.URL_CHAT = chat.url();
        SocketManager.URL_SOCKET = chat.socketUrl();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is used; with no launcher activity in the manifest, get(0) throws
        // IndexOutOfBoundsException.
        Class<? extends Activity> screen = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // Makes the intent explicit, so the activity receives the same action and category a
        // launcher would send.
        launcher.setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        final Activity activity = Robolectric.buildActivity(screen, launcher).setup().visible().get();
        final LinearLayout lists = (LinearLayout) activity.findViewById(R.id.lineAppPublish);
        AppRun.idleUntil("the launcher's hub lists", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hub_khac label among lineAppPublish's texts is taken as the sign that the
                // lists have been filled.
                return AppRun.texts(lists).contains(activity.getString(R.string.hub_khac));
            }
        });
        // A further 500 ms of idling before the decor view is read and drawn.
        AppRun.idleFor(500);
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen " + screen.getSimpleName() + " shows:");
        for (String text : AppRun.texts(decor)) {
            System.out.println("  " + text);
        }
        // Sized to the laid-out decor view; at 360x640 dp and xhdpi (2x) that is about 720x1280
        // px. NATIVE graphics mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The folder comes from the start.out system property, defaulting to target; it must
        // already exist or FileOutputStream throws.
        File png = new File(System.getProperty("start.out", "target"), "launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        chat.stop();
    }
}
