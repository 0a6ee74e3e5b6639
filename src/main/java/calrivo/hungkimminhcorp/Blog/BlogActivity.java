/*
 * Shows a project's blog as a vertical stack of sections, each with a horizontal row of task
 * cards. onCreate sets the toolbar title and optional color from the intent, then requests the
 * section list for the numeric PROJECT_ID. Each returned section is inflated into lineSection at
 * once with an empty TaskAdapter. A separate request fetches its tasks and fills that adapter when
 * it answers, so sections appear before their cards and rows may fill in any order. txtMessage
 * holds the empty or error text and is hidden once at least one section arrives.
 */
package calrivo.hungkimminhcorp.Blog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import calrivo.hungkimminhcorp.Blog.Model.SectionModel;
import calrivo.hungkimminhcorp.Blog.Model.TaskModel;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The blog of a project (menus of ItemType 2): its sections (GetSectionList), each with its tasks
 * (GetTaskBySectionId) as a row of cards.
 */
public class BlogActivity extends AppCompatActivity {
    public static final String PROJECT_NAME = "PROJECT_NAME";
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final String COLOR_TOOLBAR = "COLOR_TOOLBAR";
    // Fallback image URL for hubs and tasks that have none: the app's own logo.
    public static String URL_IMG = "android.resource://calrivo.hungkimminhcorp/" + R.drawable.ic_logo_epapersmart;

    WebServicesRetrofix wsRef;
    LinearLayout lineSection;
    TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_blog);

        MyUtils.setupToolbar(this, getIntent().getStringExtra(PROJECT_NAME));
        // The value must be a color Color.parseColor accepts, such as "#3F51B5"; otherwise it
        // throws IllegalArgumentException.
        String color = getIntent().getStringExtra(COLOR_TOOLBAR);
        if (!TextUtils.isEmpty(color)) {
            findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(color));
        }

        lineSection = (LinearLayout) findViewById(R.id.lineSection);
        txtMessage = (TextView) findViewById(R.id.txtBlogMessage);
        wsRef = new WebServicesRetrofix(this);

        // parseInt throws NumberFormatException for null as well as for non-digits. A missing or
        // non-numeric PROJECT_ID therefore shows the empty message and sends no request.
        try {
            getSectionList(Integer.parseInt(getIntent().getStringExtra(PROJECT_ID)));
        } catch (NumberFormatException e) {
            txtMessage.setText(R.string.menu_blog_empty);
        }
    }

    private void getSectionList(int projectId) {
        wsRef.initializeRes().getSectionList(projectId).enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                List<SectionModel> sections = null;
                // parse returns a ReturnResult whose getData is cast to a SectionModel list. A
                // null body or a null result counts as no sections.
                if (response.body() != null && response.body().getGetSectionListResult() != null) {
                    sections = (List<SectionModel>) wsRef.parse(response.body().getGetSectionListResult(), SectionModel.class).getData();
                }
                // A missing list and an empty one both end in the empty message.
                if (sections == null || sections.isEmpty()) {
                    txtMessage.setText(R.string.menu_blog_empty);
                    return;
                }
                txtMessage.setVisibility(View.GONE);
                // Sections are added in the order the server returned them, and each starts its
                // own task request.
                for (SectionModel section : sections) {
                    addSection(section);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                txtMessage.setText(R.string.khong_the_lien_lac_voi_may_chu);
            }
        });
    }

    private void addSection(SectionModel section) {
        // attachToRoot is false, so the view gets lineSection's layout params and is added
        // explicitly below.
        View v = LayoutInflater.from(this).inflate(R.layout.blog_layout_content_section, lineSection, false);
        ((TextView) v.findViewById(R.id.txtSectionTitle)).setText(section.SectionName);
        RecyclerView recycler = (RecyclerView) v.findViewById(R.id.recyclerContentSection);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts empty and is captured by the callback below, the only place its tasks
        // are added.
        final TaskAdapter adapter = new TaskAdapter();
        recycler.setAdapter(adapter);
        // The section header shows before its tasks arrive.
        lineSection.addView(v);

        wsRef.initializeRes().getTaskBySectionId(section.SectionId).enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                // No body or no result leaves the row empty, but the section stays visible.
                if (response.body() == null || response.body().getGetTaskBySectionIdResult() == null) {
                    return;
                }
                // WebServicesRetrofix.parse knows no task list: the "Data" is read here.
                JsonElement data = new JsonParser().parse(response.body().getGetTaskBySectionIdResult())
                        .getAsJsonObject().get("Data");
                // Only a JSON array under Data is read. A missing Data, a JSON null or an object
                // leaves the row empty.
                if (data != null && data.isJsonArray()) {
                    List<TaskModel> tasks = new Gson().fromJson(data, new TypeToken<List<TaskModel>>() {
                    }.getType());
                    // addAll appends, so the cards keep the server's order.
                    adapter.tasks.addAll(tasks);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The failure is only logged, and the row stays empty.
                t.printStackTrace();
            }
        });
    }

    // The task cards of one section.
    class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {
        /**
         * Owned by this adapter and filled only by the task callback in addSection.
         */
        final List<TaskModel> tasks = new ArrayList<>();

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtTitleTask;
            ImageView imgTask;

            ViewHolder(View v) {
                super(v);
                txtTitleTask = (TextView) v.findViewById(R.id.txtTitleTask);
                imgTask = (ImageView) v.findViewById(R.id.imgTask);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.blog_layout_item_content_section, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TaskModel task = tasks.get(position);
            holder.txtTitleTask.setText(task.TaskName);
            // A null or empty ImageUrl falls back to the app logo; a URL that fails to load shows
            // ic_image_error.
            Glide.with(BlogActivity.this).load(TextUtils.isEmpty(task.ImageUrl) ? URL_IMG : task.ImageUrl)
                    .error(R.drawable.ic_image_error).centerCrop().into(holder.imgTask);
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }
    }
}
