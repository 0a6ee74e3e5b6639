package calrivo.hungkimminhcorp.Blog.Model;

import java.io.Serializable;

/**
 * A blog section, parsed by Gson from the "Data" of GetSectionList (field names equal the JSON keys).
 * BlogActivity shows SectionName and asks GetTaskBySectionId with SectionId for its tasks.
 */
public class SectionModel implements Serializable {
    public int SectionId;
    public String SectionName;
}
