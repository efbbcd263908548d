/*
 * Binds category posts to list rows that show a title, a description and a thumbnail. A row is
 * inflated only when the list offers no recycled view. Its child views are cached in a ViewHolder
 * kept as the row's tag, and each call fills them from the item at the given position of the
 * caller's list.
 */
package net.minemex.adapters;

import android.annotation.SuppressLint;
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
import net.minemex.models.CatPostsModel;

public class CatPostsAdapter extends ArrayAdapter<CatPostsModel> {
    public Context context;
    public LayoutInflater mInflater;
    public List<CatPostsModel> catPostsModels;

    /**
     * Holds the inflated row and its three child views; the constructor stores one in each new
     * row's tag.
     */
    private static class ViewHolder {
        public final RelativeLayout root;
        public final ImageView image;
        public final TextView title;
        public final TextView desc;

        public ViewHolder(RelativeLayout root, ImageView image, TextView title, TextView desc) {
            this.root = root;
            this.image = image;
            this.title = title;
            this.desc = desc;
        }
    }

    public CatPostsAdapter(Context context, List<CatPostsModel> catPostsModels) {
        super(context, 0, catPostsModels);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.catPostsModels = catPostsModels;
    }

    @Override
    public CatPostsModel getItem(int position) {
        // Reads straight from the list given to the constructor, so a position outside 0 to size
        // minus 1 throws IndexOutOfBoundsException.
        return catPostsModels.get(position);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(final int position, View convertView,
                        @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            View newView = mInflater.inflate(R.layout.items_catposts,
                    parent, false);
            RelativeLayout root = (RelativeLayout) newView;
            ImageView image = root.findViewById(R.id.catPostsImage);
            TextView title = root.findViewById(R.id.catPostsTitle);
            TextView desc = root.findViewById(R.id.catPostsDesc);
            viewHolder = new ViewHolder(root, image, title, desc);
            newView.setTag(viewHolder);
        } else {
            // Only the branch above creates rows for this adapter, so a recycled view's tag is
            // always this ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CatPostsModel item = getItem(position);
        if (item != null) {
            // Title and description arrive as HTML, so tags are rendered and entities such as
            // "&amp;" show as "&".
            viewHolder.title.setText(Html.fromHtml(item.getTitle()));
            viewHolder.desc.setText(Html.fromHtml(item.getDesc()));
            // Loads the post image into a 250 by 166 pixel bitmap, with no_image shown while
            // loading or if the load fails; a new request replaces any pending one on a reused
            // ImageView.
            Picasso.with(context)
                    .load(item.getImage())
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .resize(250, 166)
                    .into(viewHolder.image);
        }
        // For a recycled row this is convertView itself, because the holder's root is the view
        // that carries the tag.
        return viewHolder.root;
    }
}
