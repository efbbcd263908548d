/*
 * Lists horoscope signs, each row showing a title and a bundled sign icon chosen from the item's
 * category string. No images are downloaded. A row is inflated only when no recycled view is
 * offered, its image and title views are kept in a ViewHolder set as the row's tag, and each call
 * binds the item at the requested position of the caller's list.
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

import java.util.List;

import net.minemex.R;
import net.minemex.models.ArticlesModel;

/**
 * Reuses ArticlesModel as its item type, taking only the title and category from each item.
 */
public class HoroscopesAdapter extends ArrayAdapter<ArticlesModel> {
    public Context context;
    public LayoutInflater mInflater;
    public List<ArticlesModel> articlesModels;

    /**
     * Holds a row's image and title views; the inflate branch in getView stores one in each new
     * row's tag.
     */
    private static class ViewHolder {
        public final LinearLayout root;
        public final ImageView image;
        public final TextView title;

        public ViewHolder(LinearLayout root, ImageView image, TextView title) {
            this.root = root;
            this.image = image;
            this.title = title;
        }
    }

    public HoroscopesAdapter(Context context, List<ArticlesModel> articlesModels) {
        super(context, 0, articlesModels);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.articlesModels = articlesModels;
    }

    @Override
    public ArticlesModel getItem(int position) {
        // Reads from the list passed in, not a copy, so later changes to that list show on the
        // next redraw; an out-of-range position throws IndexOutOfBoundsException.
        return articlesModels.get(position);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(final int position, View convertView,
                        @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The parent supplies layout params, but attachToRoot is false because the list view
            // attaches the returned row.
            View newView = mInflater.inflate(R.layout.items_horoscopes_main,
                    parent, false);
            LinearLayout root = (LinearLayout) newView;
            ImageView image = root.findViewById(R.id.horoscope_img);
            TextView title = root.findViewById(R.id.horoscope_title);
            viewHolder = new ViewHolder(root, image, title);
            newView.setTag(viewHolder);
        } else {
            // The only rows this adapter recycles come from the branch above, so the tag is always
            // a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ArticlesModel item = getItem(position);
        if (item != null) {
            viewHolder.title.setText(item.getTitle());
            // The category key, not the title, picks the icon. For example, "koc" selects
            // ic_horoscope_koc and "balik" selects ic_horoscope_balik. Each of the twelve cases
            // loads its drawable through the stored context's Resources.
            switch (item.getCategory()) {
                case "koc":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_koc));
                    break;
                case "boga":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_boga));
                    break;
                case "ikizler":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_ikizler));
                    break;
                case "yengec":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_yengec));
                    break;
                case "aslan":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_aslan));
                    break;
                case "basak":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_basak));
                    break;
                case "terazi":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_terazi));
                    break;
                case "akrep":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_akrep));
                    break;
                case "yay":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_yay));
                    break;
                case "oglak":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_oglak));
                    break;
                case "kova":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_kova));
                    break;
                case "balik":
                    viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_horoscope_balik));
                    break;
            }
        }
        // A recycled row returns the same view that came in as convertView, since the holder's
        // root is the view that carries the tag.
        return viewHolder.root;
    }
}
