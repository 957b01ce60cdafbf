/*
 * Click listener that holds the search input, the two layouts and the result list given at
 * construction, and on each click passes them and the clicked view to
 * PaymentFragment.invokeSearchCompanies.
 */
package app.callclose;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class ListClickListener implements View.OnClickListener
{
    public final PaymentFragment handler;
    public final EditText searchInput;
    public final RelativeLayout searchLayout;
    public final RelativeLayout infoLayout;
    public final RecyclerView resultList;

    public ListClickListener(PaymentFragment handler, EditText searchInput, RelativeLayout searchLayout, RelativeLayout infoLayout, RecyclerView resultList)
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
        // The handler fragment is passed explicitly, so the listener keeps no state of its own
        // beyond these fixed references.
        PaymentFragment.invokeSearchCompanies(this.handler, this.searchInput, this.searchLayout, this.infoLayout, this.resultList, view);
    }
}
