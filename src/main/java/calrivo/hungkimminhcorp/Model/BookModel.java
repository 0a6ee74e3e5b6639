/*
 * Holds one book record, kept Serializable so it can be stored whole, and read-only once built.
 * The no-argument constructor leaves every field at its default (0, 0.0, null) for a parser to
 * fill, while the full constructor sets all eight fields at once.
 */
package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * A book. ViewTypeId: 1 media player, 2 audio book, 3 YouTube list, 4 e-book (EpubUrl).
 * BookIndex is the paging cursor passed back as LastIndex.
 */
public class BookModel implements Serializable {

    private int BookId;
    private String BookTitle;
    private String Description;
    private String CoverSmall;
    private int ViewTypeId;
    private double Ratio;
    private String BookIndex;
    private String EpubUrl;

    public BookModel() {
    }

    /**
     * Arguments follow the field order; the compiler catches an int swapped with a String, but not
     * two adjacent Strings such as title and description passed in the wrong order.
     */
    public BookModel(int bookId, String bookTitle, String description, String coverSmall,
                     int viewTypeId, double ratio, String bookIndex, String epubUrl) {
        BookId = bookId;
        BookTitle = bookTitle;
        Description = description;
        CoverSmall = coverSmall;
        ViewTypeId = viewTypeId;
        Ratio = ratio;
        BookIndex = bookIndex;
        EpubUrl = epubUrl;
    }

    public int getBookId() {
        return BookId;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public String getDescription() {
        return Description;
    }

    public String getCoverSmall() {
        return CoverSmall;
    }

    public int getViewTypeId() {
        return ViewTypeId;
    }

    public double getRatio() {
        return Ratio;
    }

    public String getBookIndex() {
        return BookIndex;
    }

    public String getEpubUrl() {
        return EpubUrl;
    }
}
