package calrivo.hungkimminhcorp.Blog.Model;

import java.io.Serializable;

/**
 * A task (post) of a blog section, parsed by Gson from the "Data" of GetTaskBySectionId (field
 * names equal the JSON keys). ImageUrl may be empty: the card then shows BlogActivity.URL_IMG.
 */
public class TaskModel implements Serializable {
    public String TaskName;
    public String ImageUrl;
}
