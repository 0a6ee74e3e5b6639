package calrivo.hungkimminhcorp.Adapter;

/**
 * Told when a list has scrolled to its end and the next page of items should be loaded.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
