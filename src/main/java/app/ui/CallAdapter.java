/*
 * Binds a list of calls to RecyclerView rows. Each row is filled with the getSrvyer value, a
 * product summary, status, category, date, priority, a coloured initial badge and a countdown to
 * the plan date, and a row click is forwarded to the listener with the bound call. Holders are
 * recycled, so each bind sets the text, colours and visibility that vary per call. The badge
 * colour is computed from the customer name's characters, and the countdown is measured against
 * the current time at the moment of binding, not refreshed afterwards.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.listeners.CallClickListener;
import app.nozzle.TaskViewHolder;
import valvotec.b2d.R;
import valvotec.model.Call;

public class CallAdapter extends RecyclerView.Adapter<TaskViewHolder> {
    private List<Call> calls;
    private CallClickListener listener;
    private SimpleDateFormat dateFormat;

    public CallAdapter(List<Call> calls, CallClickListener listener) {
        this.calls = calls;
        this.listener = listener;
        // Day plus abbreviated month, with month names in the Turkish locale.
        dateFormat = new SimpleDateFormat("dd MMM", new Locale("tr"));
    }

        @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup v= (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.tasklist_customview, parent, false);
            return new TaskViewHolder(v);
    }

        @Override
    public int getItemCount() {
            // A null list gives an empty list view instead of throwing.
            return calls != null ? calls.size() : 0;
    }

        @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
            final Call call = calls.get(position);

            holder.productName.setText(call.getSrvyer());
            int productCount;

            if (call.getOperationType() != null) {
                // Counts ';'-separated names, e.g. "x;y;z" gives 3. Without an operation type the
                // text is emptied, else a recycled row would still show another call's products.
                productCount = call.getProduct().getName() != null ? call.getProduct().getName().split(";").length : 0;

                // Codes "B" and "C" show a count sentence; any other code shows the raw ';'-joined
                // names.
                if (call.getOperationType().getCode().equals("B")) {
                    holder.productText.setText("Toplam " + productCount + " montaj ürünü vardır.");
                } else if (call.getOperationType().getCode().equals("C")) {
                    holder.productText.setText("Toplam " + productCount + " demontaj ürünü vardır.");
                } else {
                    holder.productText.setText(call.getProduct().getName());
                }
            } else {
                holder.productText.setText("");
            }

            holder.statusText.setText(call.getStatus());
            holder.categoryText.setText(call.getServiceCategory().getName());
            holder.dateText.setText(dateFormat.format(call.getDate()));
            holder.priorityText.setText(call.getPriority());

            // Background color of the initial badge is derived from the customer name
            GradientDrawable drawable = (GradientDrawable) holder.firstCharText.getBackground();
            // Red is the default for every bind; the countdown step below changes it to black for
            // completed calls or blue for a future plan date, so overdue rows stay red.
            holder.remainingTimeText.setTextColor(Color.RED);

            String color = "#", digit;
            int number;

            // Each of the six hex digits is the character code mod 16, cycling through the name.
            // For "Ali": 'A'=65→1, 'l'=108→12→C, 'i'=105→9, repeated, giving "#1C91C9". The name
            // must be non-empty, because with length 0 the index modulo throws
            // ArithmeticException.
            for (int i = 0; i < 6; i++) {
                number = call.getCustomerName().toCharArray()[i % call.getCustomerName().length()] % 16;

                switch (number) {
                    case 10:
                        digit = "A";
                        break;
                    case 11:
                        digit = "B";
                        break;
                    case 12:
                        digit = "C";
                        break;
                    case 13:
                        digit = "D";
                        break;
                    case 14:
                        digit = "E";
                        break;
                    case 15:
                        digit = "F";
                        break;
                    default:
                        digit = number + "";
                }

                color += digit;
            }

            drawable.setColor(Color.parseColor(color));
            // The badge letter is the first character after trimming, so leading spaces are
            // skipped.
            holder.firstCharText.setText(call.getCustomerName().trim().substring(0, 1));

            holder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The anonymous listener captures this bind's call, so a recycled holder
                    // reports the call it currently shows.
                    listener.onClick(call);
                }
            });

            // The icon is hidden for both null and empty values, and set again on every bind for
            // recycled rows.
            if (call.getAssignPerson() != null && !call.getAssignPerson().isEmpty()) {
                holder.assignImage.setImageResource(R.mipmap.usercheck);
                holder.assignImage.setVisibility(View.VISIBLE);
            } else {
                holder.assignImage.setVisibility(View.GONE);
            }

            //Status
            if (call.getStatusCode().equals("T")) {
                // Status colours: "T" green, "Z" red, "H_B" amber, anything else blue.
                holder.statusView.setBackgroundColor(Color.parseColor("#008A28"));
            } else if (call.getStatusCode().equals("Z")) {
                holder.statusView.setBackgroundColor(Color.parseColor("#AF0000"));
            } else if (call.getStatusCode().equals("H_B")) {
                holder.statusView.setBackgroundColor(Color.parseColor("#FFBD00"));
            } else {
                holder.statusView.setBackgroundColor(Color.parseColor("#0431AB"));
            }

            //Plan Date Time show
            Calendar calendar = Calendar.getInstance();
            // Without a plan date the current time is used, so the difference is about zero and
            // the countdown shows zeros.
            calendar.setTime(call.getPlandate()!=null ?call.getPlandate() : Calendar.getInstance().getTime());
            // Positive when the plan date is still ahead, negative once it has passed.
            long millis = calendar.getTime().getTime() - new Date().getTime();

            if (call.getStatusCode().equals("T")) {
                holder.remainingTimeText.setTextColor(Color.BLACK);
                holder.remainingTimeText.setText("Tamamlandı");
            } else {
                // Only a future plan date turns the text blue; zero or negative keeps the red set
                // earlier.
                if (millis > 0) {
                    holder.remainingTimeText.setTextColor(Color.BLUE);
                }
                // Hours, then the minutes and seconds left after whole hours and minutes.
                // 5,430,000 ms gives 1 h, 90−60=30 min, 5430−5400=30 s, shown as "01 saat: 30 dk:
                // 30 sn". Negative parts format as "-1" within the width of 2, so after the minus
                // signs are stripped an overdue 1 h shows as "1 saat", without the leading zero.
                holder.remainingTimeText.setText(String.format("%02d saat: %02d dk: %02d sn",
                        TimeUnit.MILLISECONDS.toHours(millis),

                        TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),

                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))).replace("-", ""));

            }
  }
}
