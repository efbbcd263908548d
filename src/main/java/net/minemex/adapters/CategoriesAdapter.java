/*
 * Fills list rows for categories, each with a title, a descriptive line and a thumbnail. The
 * ViewHolder kept in each row's tag saves the lookups on reuse. Each getView call rebinds the
 * three views from the item at that position of the caller's list.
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
import net.minemex.models.CategoryModel;

public class CategoriesAdapter extends ArrayAdapter<CategoryModel> {
    public Context context;
    public LayoutInflater mInflater;
    public List<CategoryModel> categoryModels;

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

    public CategoriesAdapter(Context context, List<CategoryModel> categoryModels) {
        super(context, 0, categoryModels);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.categoryModels = categoryModels;
    }

    @Override
    public CategoryModel getItem(int position) {
        // No bounds check: an index outside the caller's list throws IndexOutOfBoundsException.
        return categoryModels.get(position);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(final int position, View convertView,
                        @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the returned row itself; the
            // parent only supplies layout params.
            View newView = mInflater.inflate(R.layout.items_categories,
                    parent, false);
            RelativeLayout root = (RelativeLayout) newView;
            ImageView image = root.findViewById(R.id.categoryImage);
            TextView title = root.findViewById(R.id.categoryTitle);
            TextView desc = root.findViewById(R.id.categoryDesc);
            viewHolder = new ViewHolder(root, image, title, desc);
            newView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CategoryModel item = getItem(position);
        if (item != null) {
            viewHolder.title.setText(Html.fromHtml(item.getTitle()));
            // The line is the rendered title followed by the category_desc string. Concatenating
            // with + turns the Spanned from fromHtml into a plain String, so only its characters
            // reach the view and any styling is lost.
            viewHolder.desc.setText(Html.fromHtml(item.getTitle())+context.getString(R.string.category_desc));
            // Shows no_image while loading or on failure and resizes the download to 250 by 166
            // pixels.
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
