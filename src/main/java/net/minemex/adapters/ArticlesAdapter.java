/*
 * Feeds a list view with article rows that each show a title, a category label and a downloaded
 * thumbnail. The adapter keeps the caller's list and reads items from it by position, so changes
 * to that list appear when the list is redrawn. getView inflates a row only when no recycled view
 * is offered, caches its child views in a ViewHolder stored as the row's tag, and then binds the
 * item at that position.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.minemex.R;
import net.minemex.models.ArticlesModel;

public class ArticlesAdapter extends ArrayAdapter<ArticlesModel> {
    public Context context;
    public LayoutInflater mInflater;
    public List<ArticlesModel> articlesModels;

    /**
     * Caches a row's child views so a recycled row is rebound without repeating findViewById
     * lookups; one instance lives in each row's tag.
     */
    private static class ViewHolder {
        public final LinearLayout root;
        public final ImageView image;
        public final TextView title;
        public final TextView category;

        public ViewHolder(LinearLayout root, ImageView image, TextView title,
                          TextView category) {
            this.root = root;
            this.image = image;
            this.title = title;
            this.category = category;
        }
    }

    public ArticlesAdapter(Context context, List<ArticlesModel> articlesModels) {
        super(context, 0, articlesModels);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.articlesModels = articlesModels;
    }

    @Override
    public ArticlesModel getItem(int position) {
        return articlesModels.get(position);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(final int position, View convertView,
                        @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the list's layout params
            // without adding it, because the list adds the returned view itself.
            View newView = mInflater.inflate(R.layout.items_articles,
                    parent, false);
            LinearLayout root = (LinearLayout) newView;
            ImageView image = root.findViewById(R.id.health_image);
            TextView title = root.findViewById(R.id.health_title);
            TextView category = root.findViewById(R.id.health_category);
            viewHolder = new ViewHolder(root, image, title, category);
            newView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ArticlesModel item = getItem(position);
        if (item != null) {
            viewHolder.title.setText(item.getTitle());
            // Maps the stored category key to its display label: "moda" shows "Moda", and any
            // unlisted key clears the label so a recycled row does not keep the previous item's
            // text.
            switch (item.getCategory()) {
                case "saglik":
                    viewHolder.category.setText("Sağlık");
                    break;
                case "cinsellik":
                    viewHolder.category.setText("Cinsellik");
                    break;
                case "guzellik":
                    viewHolder.category.setText("Güzellik");
                    break;
                case "ask-ve-iliskiler":
                    viewHolder.category.setText("Aşk ve İlişkiler");
                    break;
                case "moda":
                    viewHolder.category.setText("Moda");
                    break;
                default:
                    viewHolder.category.setText("");
                    break;
            }
            // Picasso shows no_image while loading and on failure, and scales the bitmap to 250 by
            // 166 pixels. It also drops any earlier request on the same ImageView, so a recycled
            // row never receives the old item's image.
            Picasso.with(context)
                    .load(item.getImage())
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .resize(250, 166)
                    .into(viewHolder.image);
        }
        return viewHolder.root;
    }
}
