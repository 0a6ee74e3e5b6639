package calrivo.hungkimminhcorp.Utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void fileStoreKeepsAnObjectUnderItsKeyAndNullClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(Utilities.loadListFromFile(context, Cache.OBJECT_CACHE));
        Utilities.writeListToFile(context, new ArrayList<>(Arrays.asList("trang 1", "trang 2")), Cache.OBJECT_CACHE);
        Utilities.writeListToFile(context, "khác", Cache.OBJECT_PAGE);
        assertEquals(Arrays.asList("trang 1", "trang 2"), Utilities.loadListFromFile(context, Cache.OBJECT_CACHE));
        Utilities.writeListToFile(context, null, Cache.OBJECT_CACHE);
        assertNull(Utilities.loadListFromFile(context, Cache.OBJECT_CACHE));
        assertEquals("khác", Utilities.loadListFromFile(context, Cache.OBJECT_PAGE));
    }

    @Test
    public void unsignedStringFoldsVietnameseDiacritics() {
        assertEquals("Doc sach Que huong, Pho co Hoi An", Utilities.getUnsignedString("Đọc sách Quê hương, Phố cổ Hội An"));
        assertEquals("", Utilities.getUnsignedString(null));
    }

    @Test
    public void videoIdComesFromEachYouTubeAddressForm() {
        assertEquals("dQw4w9WgXcQ", Utilities.getVideoId("https://www.youtube.com/watch?feature=share&v=dQw4w9WgXcQ&t=10"));
        assertEquals("dQw4w9WgXcQ", Utilities.getVideoId("https://youtu.be/dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", Utilities.getVideoId("https://www.youtube.com/embed/dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", Utilities.getVideoId("dQw4w9WgXcQ"));
        assertEquals("", Utilities.getVideoId("https://example.org/video.mp4"));
    }
}
