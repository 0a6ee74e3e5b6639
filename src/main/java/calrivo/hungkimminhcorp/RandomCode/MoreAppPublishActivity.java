/*
 * Shows the featured hubs in a grid that grows as the user scrolls. onCreate builds the grid and
 * adapter around arrayListAppModel and asks for the first page. Each onLoadMore callback and each
 * Snackbar reconnect press re-enters CallGetAppFeatureList. Two flags gate that method:
 * isRequesting keeps a single request in flight, and isEnd stops all requests once a short or
 * empty page arrives. Each reply appends to the list the adapter was given, then setLoaded lets
 * the adapter report the end of the grid again.
 */
package calrivo.hungkimminhcorp.RandomCode;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.ItemAppPublishAdapter;
import calrivo.hungkimminhcorp.Adapter.OnLoadMoreListener;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

/**
 * The full list of featured hubs (RandomCode shows at most Config.SIZE_MORE). Pages of
 * Config.SIZE_REQUEST hubs are asked for with getAppFeatureList(ItemCount, LastItemId), the first
 * one at once and each next one when the adapter reports the grid's end is near. A page shorter
 * than asked for is the last one.
 */
public class MoreAppPublishActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ItemAppPublishAdapter mAdapter;
    WebServicesRetrofix wsRef;
    ArrayList<AppModel> arrayListAppModel = new ArrayList<>();
    /**
     * Only ever set to true here, so after a short page no further request is made for the life of
     * the activity.
     */
    boolean isEnd = false;
    /**
     * Prevents overlapping calls from scrolling and the reconnect button; both callbacks clear it.
     */
    boolean isRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app_publish);
        wsRef = new WebServicesRetrofix(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerMoreApp);

        // Same columns as the "Hub khác" grid of RandomCode: 4 on screens of 6 inches or more.
        int cItem = 3;
        // A missing INCH preference reads as 0, so a device where it was never stored gets 3
        // columns.
        if (getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).getFloat(Cache.INCH, 0) >= 6.0f) {
            cItem = 4;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, cItem));
        mAdapter = new ItemAppPublishAdapter(arrayListAppModel, this, recyclerView);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                CallGetAppFeatureList();
            }
        });

        findViewById(R.id.imgBackMoreApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CallGetAppFeatureList();
    }

    private void CallGetAppFeatureList() {
        if (isEnd || isRequesting) {
            return;
        }
        if (!Utilities.checkInternetConnection(this)) {
            showSnackbar();
            return;
        }
        // Set only after the connection check, so an offline attempt leaves the flag clear and the
        // reconnect action can run the method again.
        isRequesting = true;
        // The server lists hubs by ascending AppId after LastItemId (0 for the first page).
        int lastItemId = arrayListAppModel.isEmpty() ? 0 : arrayListAppModel.get(arrayListAppModel.size() - 1).getAppId();
        // For example, if the last hub shown has AppId 57, this asks for Config.SIZE_REQUEST hubs
        // after 57; on the first call the list is empty and 0 is sent.
        wsRef.initializeRes().getAppFeatureList(Config.SIZE_REQUEST, lastItemId).enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                isRequesting = false;
                ArrayList<AppModel> page = null;
                // A missing body or an empty result string leaves page null, which the next check
                // treats as the end of the list.
                if (response.body() != null && !TextUtils.isEmpty(response.body().getGetAppFeatureListResult())) {
                    Type collectionType = new TypeToken<List<AppModel>>() {
                    }.getType();
                    page = (ArrayList<AppModel>) wsRef.parse(response.body().getGetAppFeatureListResult(),
                            collectionType).getData();
                }
                // Example with a page size of 10: a reply of 10 hubs keeps paging, while a reply
                // of 7 appends those 7 and stops.
                if (page == null || page.size() < Config.SIZE_REQUEST) {
                    isEnd = true;
                }
                if (page != null && page.size() > 0) {
                    arrayListAppModel.addAll(page);
                    mAdapter.notifyDataSetChanged();
                }
                // Called on every reply, even an empty one, so the adapter's loading state is
                // released whatever the page contained.
                mAdapter.setLoaded();
            }

            @Override
            public void onFailure(Throwable t) {
                // The next scroll near the end asks again.
                isRequesting = false;
                mAdapter.setLoaded();
            }
        });
    }

    /**
     * LENGTH_INDEFINITE keeps the bar until its action is pressed; the action reruns the whole
     * method, so staying offline simply shows a fresh bar.
     */
    private void showSnackbar() {
        Snackbar snackbar = Snackbar
                .make(recyclerView, getText(R.string.internet_not_connected), Snackbar.LENGTH_INDEFINITE)
                .setAction(getText(R.string.reconnect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallGetAppFeatureList();
                    }
                });
        snackbar.setActionTextColor(Color.BLUE);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
    }
}
