/*
 * Binds a list of VideosModel items to rows from items_videos, each showing a thumbnail, a title
 * and a category. getView inflates a row and stores a ViewHolder on it as the tag only when
 * nothing is offered for recycling, and otherwise reuses that tag. On each call with a non-null
 * item it rewrites both texts and starts the image load for the current position.
 */
package net.minemex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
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
import net.minemex.models.VideosModel;

public class VideosAdapter extends ArrayAdapter<VideosModel> {

    public Context context;
    public LayoutInflater mInflater;
    public List<VideosModel> videosModels;

    /**
     * super gets 0 as the resource id since rows are built only by the overridden getView.
     */
    public VideosAdapter(Context context, List<VideosModel> videosModels) {
        super(context, 0, videosModels);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.videosModels = videosModels;
    }

    /**
     * Reads the constructor's list directly. Out-of-range positions throw
     * IndexOutOfBoundsException.
     */
    @Override
    public VideosModel getItem(int position) {
        return videosModels.get(position);
    }

    @Override
    @SuppressLint("SetTextI18n")
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.items_videos, viewGroup, false);

            // items_videos must have a RelativeLayout root, or this cast throws
            // ClassCastException.
            RelativeLayout layoutVideos = (RelativeLayout) convertView;
            ImageView image = layoutVideos.findViewById(R.id.videos_image);
            TextView title = layoutVideos.findViewById(R.id.videos_title);
            TextView category = layoutVideos.findViewById(R.id.videos_category);

            holder = new ViewHolder(
                    layoutVideos,
                    image, title, category
            );
            convertView.setTag(holder);
        } else {

            // A recycled row is expected to carry the ViewHolder this adapter stored on it.
            holder = (ViewHolder) convertView.getTag();
        }

        final VideosModel videosModel = getItem(position);

        // A null element leaves the reused row showing its previous video.
        if (videosModel != null) {

            holder.titleText.setText(videosModel.getTitle());
            holder.categoryText.setText(videosModel.getCategory());

            // into() replaces the row's earlier request, so a recycled row does not receive an old
            // thumbnail. The image is resized to 250x166 pixels, with no_image during the wait and
            // on error.
            Picasso.with(context).load(videosModel.getImage())
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .resize(250, 166)
                    .into(holder.imageView);
        }

        // Returns the same view that was inflated or recycled above.
        return holder.rootView;
    }

    private static class ViewHolder {
        public final RelativeLayout rootView;
        public final ImageView imageView;
        public final TextView titleText;
        public final TextView categoryText;

        public ViewHolder(RelativeLayout layoutVideos, ImageView image, TextView title, TextView category) {
            rootView = layoutVideos;
            imageView = image;
            titleText = title;
            categoryText = category;
        }
    }
}
