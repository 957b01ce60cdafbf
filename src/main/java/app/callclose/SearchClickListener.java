/*
 * Click listener that holds the search input, the two layouts and the result list given at
 * construction, and on each click passes them and the clicked view to
 * PaymentFragment.invokeSearchOrders.
 */
package app.callclose;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class SearchClickListener implements View.OnClickListener
{
    public final PaymentFragment handler;
    public final EditText searchInput;
    public final RelativeLayout searchLayout;
    public final RelativeLayout infoLayout;
    public final RecyclerView resultList;

    public SearchClickListener(PaymentFragment handler, EditText searchInput, RelativeLayout searchLayout, RelativeLayout infoLayout, RecyclerView resultList)
    {
        this.handler = handler;
        this.searchInput = searchInput;
        this.searchLayout = searchLayout;
        this.infoLayout = infoLayout;
        this.resultList = resultList;
    }

    @Override
    public final void onClick(View view)
    {
        // Only the invoked static method differs from ListClickListener; arguments and their order
        // are the same.
        PaymentFragment.invokeSearchOrders(this.handler, this.searchInput, this.searchLayout, this.infoLayout, this.resultList, view);
    }
}
