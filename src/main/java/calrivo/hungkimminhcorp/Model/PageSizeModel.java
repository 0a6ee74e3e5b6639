package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * Pixel size of a page image ("FullSize").
 */
public class PageSizeModel implements Serializable {

    private int Width;
    private int Height;

    public int getWidth() {
        return Width;
    }

    public int getHeight() {
        return Height;
    }
}
