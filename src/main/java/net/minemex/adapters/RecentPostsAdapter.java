/*
 * Binds a list of RecentModel items to rows inflated from items_recent_posts, each showing an
 * image, a title and a description. getView inflates a row only when no recycled row is offered
 * and keeps that row's child views in a ViewHolder tag. On every call with a non-null item it
 * rewrites the title, the description and the image for the current position.
 */
package net.minemex.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.minemex.R;
import net.minemex.models.RecentModel;

public class RecentPostsAdapter extends ArrayAdapter<RecentModel> {

    public Context context;
    public LayoutInflater mInflater;
    public List<RecentModel> recentModelList;

    /**
     * Rows come from the overridden getView, so super gets 0 instead of a layout id.
     */
    public RecentPostsAdapter(Context context, List<RecentModel> recentModelList) {
        super(context, 0, recentModelList);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.recentModelList = recentModelList;
    }

    /**
     * Indexes the constructor's list directly. An out-of-range position throws
     * IndexOutOfBoundsException.
     */
    @Override
    public RecentModel getItem(int position) {
        return recentModelList.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.items_recent_posts, viewGroup, false);

            // Requires items_recent_posts to have a RelativeLayout root, or the cast throws
            // ClassCastException.
            RelativeLayout layoutRecent = (RelativeLayout) convertView;

            ImageView recentImage = layoutRecent.findViewById(R.id.recentImage);
            TextView recentTitle = layoutRecent.findViewById(R.id.recentTitle);
            TextView recentDesc = layoutRecent.findViewById(R.id.recentDesc);

            holder = new ViewHolder(
                    layoutRecent,
                    recentImage, recentTitle, recentDesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RecentModel recentModel = getItem(position);

        // A null element leaves the reused row showing whatever it last held.
        if (recentModel != null) {

            // Html.fromHtml parses tags and entities into styled text. For example, a title of "A
            // &amp; B" displays as "A & B".
            holder.titleText.setText(Html.fromHtml(recentModel.getTitle()));
            holder.descText.setText(Html.fromHtml(recentModel.getDesc()));

            // into() replaces any earlier request on this view, so a recycled row does not get the
            // previous item's image. The bitmap is resized to 250x166 pixels, and no_image shows
            // during the wait and on failure.
            Picasso.with(context).load(recentModel.getImage())
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .resize(250, 166)
                    .into(holder.imageView);

        }

        // Returns the same view that was just inflated or was recycled.
        return holder.rootView;
    }

    private static class ViewHolder {
        public final RelativeLayout rootView;
        public final ImageView imageView;
        public final TextView titleText;
        public final TextView descText;

        public ViewHolder(RelativeLayout layoutRecent, ImageView recentImage, TextView recentTitle, TextView recentDesc) {

            rootView = layoutRecent;
            imageView = recentImage;
            titleText = recentTitle;
            descText = recentDesc;
        }
    }
}
