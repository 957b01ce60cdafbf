/*
 * Shows notifications as RecyclerView rows, each with a title, a day/month/year date and a look
 * that marks whether it has been read. onCreateViewHolder inflates the row layout,
 * NotificationHolder looks up its views once, and onBindViewHolder fills them from the list entry
 * at the given position. Taps on a row go to the listener set through setOnItemClickListener, if
 * there is one.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import valvotec.model.Notification;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Notification> notifications = new ArrayList<>();
    private Context context;
    private OnItemClickListener itemClickListener;

    public NotificationAdapter(Context context, List<Notification> notifications){
        // The caller's list is kept as given and is read on every bind, and getItemCount calls
        // size on it, so it must not be null.
        this.notifications=notifications;
        this.context=context;
    }

    /**
     * Receives the tapped view, the notification and the position the row had when it was bound.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, Notification obj, int position);
    }
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.itemClickListener =mItemClickListener;
    }

    public class NotificationHolder  extends RecyclerView.ViewHolder{
        public View layoutParent;
        public View readStatusView;
        public ImageView redIcon;
        public TextView titleText,dateText;


        public NotificationHolder(View itemView) {
            super(itemView);
            layoutParent=itemView.findViewById(R.id.lyt_parent);
            readStatusView=itemView.findViewById(R.id.readstatu);
            redIcon=(ImageView) itemView.findViewById(R.id.hasred);
            titleText=(TextView) itemView.findViewById(R.id.ntftitle);
            dateText=(TextView) itemView.findViewById(R.id.ntfdate);
        }
    }

    @Override
    public int getItemCount() {
        return this.notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof  NotificationHolder){
            NotificationHolder notificationHolder=(NotificationHolder)holder;
            DateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
            Notification currentobj=notifications.get(position);
            // A hasread value of "0" marks an unread item: bold title and date and one pair of
            // colors. Any other value gets the normal typeface and a single other color for both
            // views. Both branches set all four properties, so a recycled row never keeps the
            // previous item's look. getHasread must not return null, because equals is called on
            // its result.
            if(currentobj.getHasread().equals("0"))
            {
                notificationHolder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
                notificationHolder.dateText.setTypeface(Typeface.DEFAULT_BOLD);
                notificationHolder.readStatusView.setBackgroundColor(Color.parseColor("#ff7474"));
                notificationHolder.redIcon.setColorFilter(Color.parseColor("#9b9b9b"));
            }
            else{
                notificationHolder.titleText.setTypeface(Typeface.DEFAULT);
                notificationHolder.dateText.setTypeface(Typeface.DEFAULT);
                notificationHolder.readStatusView.setBackgroundColor(Color.parseColor("#86e581"));
                notificationHolder.redIcon.setColorFilter(Color.parseColor("#86e581"));
            }
            notificationHolder.titleText.setText(currentobj.getTitle());
            notificationHolder.dateText.setText(dateFormat.format(currentobj.getPublisheddate()));
            // The listener field is read when the tap happens, so a listener set after binding is
            // still called; with none set, the tap does nothing.
            notificationHolder.layoutParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(v,notifications.get(position),position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // is still passed so the layout's own layout parameters are applied.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item,parent,false);
        return new NotificationHolder(view);
    }

}
