package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * A book set (GetBookSetByCategory).
 */
public class BookSetModel implements Serializable {
}
