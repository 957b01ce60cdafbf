/*
 * Shows a list of Company records in a RecyclerView, one inflated card per record with its code,
 * name and address, and reports a tapped card's Company to the ItemSelectListener.
 * onCreateViewHolder inflates the card, and CompanyViewHolder looks up its three text views once.
 * onBindViewHolder then fills those views from the record at that position and sets the click
 * handler. The list is kept by reference, so a bind shows whatever the caller's list holds at that
 * moment.
 */
package app.print;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.ItemSelectListener;
import valvotec.b2d.R;
import valvotec.model.Company;

public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder>{

    List<Company> companies;
    ItemSelectListener listener;
    Context context;

    public CompanyAdapter(List<Company> companyRecords, Context context, ItemSelectListener listener) {
        this.companies = companyRecords;        // data set
        this.listener = listener;           // listener
        this.context = context;
    }

    public class CompanyViewHolder extends RecyclerView.ViewHolder {

        TextView companyCodeView;
        TextView companyNameView;
        TextView companyAddressView;


        public CompanyViewHolder(View view) {
            super(view);
            companyCodeView = (TextView)view.findViewById(R.id.companyCode);
            companyNameView = (TextView)view.findViewById(R.id.copmanyName);
            companyAddressView = (TextView)view.findViewById(R.id.companyAddress);
        }
    }

    private void onItemClicked(Company company, View view){
        listener.onItemSelected(company); //pass details to the listener
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int i) {
        // The click handler captures this record, so a recycled holder rebound to another position
        // gets a new handler for its new record.
        final Company company = companies.get(i);

        holder.companyCodeView.setText(company.getActcode());
        holder.companyNameView.setText(company.getName());
        holder.companyAddressView.setText(company.getAddress());


        holder.itemView.setOnClickListener(view -> {
            onItemClicked(company, view);
        });

    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_payment_customer,viewGroup,false); // define how the card look like
        return new CompanyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }
}
