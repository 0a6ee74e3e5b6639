package calrivo.hungkimminhcorp.Blog.Model;

import java.io.Serializable;

/**
 * A blog section, parsed by Gson from the "Data" of GetSectionList (field names equal the JSON keys).
 */
public class SectionModel implements Serializable {
    public int SectionId;
    public String SectionName;
}
