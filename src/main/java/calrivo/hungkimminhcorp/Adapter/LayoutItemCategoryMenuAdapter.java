package calrivo.hungkimminhcorp.Adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter of the drawer's category menu (R.id.my_recycler_view). Declaration only: MainActivity
 * keeps a field of this type; the menu list is filled by the drawer's own work.
 */
public abstract class LayoutItemCategoryMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
