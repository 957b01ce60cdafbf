package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll listener for RecyclerView to load more items as you approach the end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        int visibleItemCount = view.getChildCount();
        // The two layout-manager calls must be used with a LinearLayoutManager, or the cast
        // throws.
        int totalItemCount = view.getLayoutManager().getItemCount();
        int lastVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();

        // Loading starts out true with previousTotal at 0, so the first load waits until the list
        // actually has items.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Load more once the end is within 3 items of the last visible position
        if (!loading && (totalItemCount - visibleItemCount) <= (lastVisibleItem + 3)) {
            onLoadMore();

            loading = true;
        }
    }

    // Called to load more data when the end of the list is near
    public abstract void onLoadMore();

    /**
     * Loading clears only once the item count exceeds this value, so it must be lowered when the
     * list shrinks.
     */
    public void setPreviousTotal(int previousTotal) {
        this.previousTotal = previousTotal;
    }
}
