package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * A book set (GetBookSetByCategory).
 */
public class BookSetModel implements Serializable {

    private int BookSetId;
    private String BookSetName;

    public int getBookSetId() {
        return BookSetId;
    }

    public String getBookSetName() {
        return BookSetName;
    }
}
