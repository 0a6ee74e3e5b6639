package calrivo.hungkimminhcorp.Adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Decoration of the book grid's header row. Declaration only: MainActivity keeps a field of
 * this type and nothing draws with it yet.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
}
