/*
 * Lists FormDocument entries. Each row shows the adding user's info, the document name, the add
 * date as dd/MM/yyyy, and the subject. Taps on the row's parent view go to an optional
 * OnItemClickListener. Because onCreateViewHolder only ever creates DocumentViewHolder, the
 * instanceof check in onBindViewHolder holds for every holder this adapter makes.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import valvotec.b2d.R;
import valvotec.model.FormDocument;

public class FormDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this initial list. getItemCount has no null guard, so the list
     * passed in must not be null.
     */
    private List<FormDocument> documents = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private Context context;

    /**
     * The click handler reads this field when tapped, so a listener set after rows are bound still
     * receives their clicks.
     */
    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }


    public FormDocumentAdapter(Context context, List<FormDocument> documents) {
        this.documents = documents;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DocumentViewHolder) {
            DocumentViewHolder documentHolder = (DocumentViewHolder) holder;
            // A new formatter is made on each bind and uses the default locale; days and months
            // are zero-padded to two digits.
            DateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
            FormDocument document = documents.get(position);
            documentHolder.addUserView.setText(document.getDocInfo());
            documentHolder.docNameView.setText(document.getDocumnetName());
            // getAddDate() must not be null, since formatting a null date throws.
            documentHolder.docDateView.setText(dataFormat.format(document.getAddDate()));
            documentHolder.docDescView.setText(document.getSubject());
            documentHolder.parentView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (itemClickListener!=null){
                        // The document is looked up at tap time with the position captured at bind
                        // time, so the list must still hold it at that index. A null listener
                        // makes taps do nothing.
                        itemClickListener.onItemClick(v,documents.get(position),position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item, parent, false);
        return new DocumentViewHolder(itemView);
    }

    /**
     * Receives the tapped view, its document and its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, FormDocument obj, int pos);
    }
    /**
     * Looks up each view once per holder, so binds only set their contents.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        public TextView addUserView, docDateView;
        public View parentView, readStatusView;
        public TextView docNameView;
        public TextView docDescView;
        public ImageView redFlagView;

        public DocumentViewHolder(View v) {
            super(v);
            parentView = v.findViewById(R.id.lyt_parent);
            readStatusView = v.findViewById(R.id.readstatu);
            redFlagView = ((ImageView) v.findViewById(R.id.hasred));
            docNameView = ((TextView) v.findViewById(R.id.docName));
            addUserView = ((TextView) v.findViewById(R.id.addUser));
            docDateView = ((TextView) v.findViewById(R.id.docDate));
            docDescView = ((TextView) v.findViewById(R.id.docDesc));

        }
    }
}
