/*
 * Lists fortune requests, showing a type icon, a date and a status in each row, and opens a
 * full-width dialog with the fortune text when a finished row is tapped. Rows are inflated once
 * and reused through a ViewHolder kept in the tag. Each bind sets a new click listener that
 * captures that row's item. The click handler reads the adapter's stored context through
 * getAdapterContext and casts it to FortuneActivity for the waiting message, so the adapter must
 * be built with that activity as its context.
 */
package net.minemex.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

import net.minemex.R;
import net.minemex.activities.FortuneActivity;
import net.minemex.models.FortunesModel;
import net.minemex.utils.AppWidgets;

public class FortunesAdapter extends ArrayAdapter<FortunesModel> {
    public Context context;
    public LayoutInflater mInflater;
    public List<FortunesModel> fortunesModels;

    private static class ViewHolder {
        public final RelativeLayout root;
        public final ImageView image;
        public final TextView date;
        public final TextView status;

        public ViewHolder(RelativeLayout root, ImageView image, TextView date, TextView status) {
            this.root = root;
            this.image = image;
            this.date = date;
            this.status = status;
        }
    }

    public FortunesAdapter(Context context, List<FortunesModel> fortunesModels) {
        super(context, 0, fortunesModels);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.fortunesModels = fortunesModels;
    }

    @Override
    public FortunesModel getItem(int position) {
        return fortunesModels.get(position);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(final int position, View convertView,
                        @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            View newView = mInflater.inflate(R.layout.items_fortunes,
                    parent, false);
            final RelativeLayout root = (RelativeLayout) newView;
            ImageView image = root.findViewById(R.id.items_fortunes_type);
            TextView date = root.findViewById(R.id.items_fortunes_date);
            TextView status = root.findViewById(R.id.items_fortunes_status);
            viewHolder = new ViewHolder(root, image, date, status);
            newView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FortunesModel item = getItem(position);
        if (item != null) {
            String type = item.getType();
            // The type string picks the icon: "coffee" gives ic_menu_fortune and "hand" gives
            // ic_hand.
            if (type.equals("coffee")) {
                viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_fortune));
            } else if (type.equals("hand")) {
                viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_hand));
            }
            viewHolder.date.setText(item.getDate());
            // Treats both an empty string and the literal text "null" as no reading yet, so such
            // rows show the waiting status; any other content shows the success status.
            if (!item.getContent().isEmpty() && !item.getContent().equals("null")){
                viewHolder.status.setText(context.getString(R.string.fortune_status_success));
            } else {
                viewHolder.status.setText(context.getString(R.string.fortune_status_waiting));
            }
            // Set on every bind, replacing the listener from the row's previous item, so a tap
            // always uses the item now shown at this position.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getContent().isEmpty() || item.getContent().equals("null") || item.getContent() == null) {
                        // Unfinished items only get a waiting message through AppWidgets.SKToast,
                        // with "info" and 5000 passed as given; no dialog opens.
                        AppWidgets.SKToast((FortuneActivity)getAdapterContext(FortunesAdapter.this),getAdapterContext(FortunesAdapter.this).getApplicationContext(),getAdapterContext(FortunesAdapter.this).getString(R.string.fortune_status_waiting),"info",5000);
                    } else {
                        final Dialog dialog = new Dialog(getAdapterContext(FortunesAdapter.this));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_fortunelist);
                        dialog.setCancelable(true);

                        TextView listDate = dialog.findViewById(R.id.fortune_list_date);
                        TextView listContent = dialog.findViewById(R.id.fortune_list_content);

                        // The date is followed by the fortune_list_date string.
                        listDate.setText(item.getDate() + getAdapterContext(FortunesAdapter.this).getString(R.string.fortune_list_date));
                        listContent.setText(item.getContent());

                        // Copies the dialog window's current attributes and changes only the width
                        // to MATCH_PARENT and the height to WRAP_CONTENT. They are applied after
                        // show, so the dialog opens at full screen width.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                        Button dialogButton = dialog.findViewById(R.id.fortune_list_close);
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.getWindow().setAttributes(lp);
                    }
                }
            });
        }
        return viewHolder.root;
    }

    /**
     * Static accessor for the context stored in the constructor; the click handler above reaches
     * the context through it.
     */
    public static Context getAdapterContext(FortunesAdapter adapter) {
        return adapter.context;
    }
}
