/*
 * Supplies rows for an AdapterView such as a ListView, one per QuestionsModel, built from the
 * items_questions layout. The constructor keeps the list and a LayoutInflater. getView builds a
 * new row only when no recycled row is offered, and caches that row's child views in a ViewHolder
 * stored as its tag. It then writes the item's photo, name, user-type badge, title, counts and
 * date into the row. Because rows are reused, each call sets the photo, the badge visibility and
 * the text fields again, so values from an earlier item do not carry over.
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

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.minemex.R;
import net.minemex.models.QuestionsModel;

/**
 * The resource id passed to super is 0 because rows come only from the overridden getView, not
 * from a layout id given to the base class.
 */
public class QuestionsAdapter extends ArrayAdapter<QuestionsModel> {

    public Context context;
    public LayoutInflater mInflater;
    public List<QuestionsModel> questionsModels;

    public QuestionsAdapter(Context context, List<QuestionsModel> questionsModels) {
        super(context, 0, questionsModels);
        this.context = context;
        // The inflater is obtained once here, since getView runs for every row that scrolls into
        // view.
        mInflater = LayoutInflater.from(context);
        this.questionsModels = questionsModels;
    }

    /**
     * Reads straight from the list given to the constructor. A position outside 0..size-1 throws
     * IndexOutOfBoundsException from List.get.
     */
    @Override
    public QuestionsModel getItem(int position) {
        return questionsModels.get(position);
    }

    @Override
    @SuppressLint("SetTextI18n")
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup viewGroup) {
        ViewHolder holder;

        // convertView is null when the list has no recycled row to hand back. Only then is the
        // layout inflated and its children looked up, which is the costly part.
        if (convertView == null) {

            // Passing the parent with attachToRoot false applies the parent's layout params to the
            // row but leaves attaching it to the list.
            convertView = mInflater.inflate(R.layout.items_questions, viewGroup, false);

            // The cast requires items_questions to have a RelativeLayout root. Any other root type
            // throws ClassCastException here.
            RelativeLayout layoutQuestions = (RelativeLayout) convertView;
            CircularImageView image = layoutQuestions.findViewById(R.id.user_img);
            ImageView img = layoutQuestions.findViewById(R.id.user_img_type);
            ImageView like = layoutQuestions.findViewById(R.id.user_like_btn);
            TextView name = layoutQuestions.findViewById(R.id.user_fullname);
            TextView type = layoutQuestions.findViewById(R.id.user_type);
            TextView title = layoutQuestions.findViewById(R.id.user_title);
            TextView likes = layoutQuestions.findViewById(R.id.user_likes);
            TextView replies = layoutQuestions.findViewById(R.id.user_replies);
            TextView date = layoutQuestions.findViewById(R.id.user_date);

            holder = new ViewHolder(
                    layoutQuestions,
                    image, img, like, name, type, title, likes, replies, date
            );
            // The holder is stored as the row's tag, so a recycled row can skip every findViewById
            // call.
            convertView.setTag(holder);
        } else {
            // Relies on recycled rows being ones this adapter inflated, so that the tag is a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        final QuestionsModel questionsModel = getItem(position);

        // A null element skips all binding, so a recycled row keeps the previous item's content.
        if (questionsModel != null) {

            // Picasso rejects an empty path with IllegalArgumentException, so a null or empty
            // photo URL skips the load and shows no_image.
            if (questionsModel.getUser_photo() != null && !questionsModel.getUser_photo().isEmpty()) {

                // Picasso's into() replaces any earlier request on the same view, so a reused row
                // does not later receive the old item's photo. The bitmap is resized to 200x200
                // pixels, and no_image covers both the wait and a failed load.
                Picasso.with(context).load(questionsModel.getUser_photo())
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .resize(200, 200)
                        .into(holder.photoImage);
            } else {
                // Without this cancel, a load still pending from the row's previous item could
                // finish afterwards and replace the no_image drawable.
                Picasso.with(context).cancelRequest(holder.photoImage);
                holder.photoImage.setImageResource(R.drawable.no_image);
            }
            holder.fullnameText.setText(questionsModel.getUser_fullname());

            // Both views are made visible first because a recycled row may have had them hidden by
            // the default branch for an earlier item.
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeImage.setVisibility(View.VISIBLE);
            // Each known type string sets a label and an icon, tinted except for "yonetici". Any
            // other string hides both views.
            switch (questionsModel.getUser_type()) {
                // Matching is exact and case-sensitive. getUser_type() must not return null, since
                // a switch on a null String throws NullPointerException.
                case "dogrulanmis":
                    holder.typeText.setText(context.getString(R.string.user_approved));
                    holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_approved));
                    holder.typeImage.setColorFilter(context.getResources().getColor(R.color.colorBlue));
                    break;
                case "vip":
                    holder.typeText.setText(context.getString(R.string.user_vip));
                    holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_vip));
                    holder.typeImage.setColorFilter(context.getResources().getColor(R.color.colorYellow));
                    break;
                case "editor":
                    holder.typeText.setText(context.getString(R.string.user_editor));
                    holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_editor));
                    holder.typeImage.setColorFilter(context.getResources().getColor(R.color.colorBlue));
                    break;
                case "yonetici":
                    holder.typeText.setText(context.getString(R.string.user_admin));
                    holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_admin));
                    // Clearing matters on reused rows: otherwise a tint left over from a tinted
                    // type would stay on the admin icon.
                    holder.typeImage.clearColorFilter();
                    break;
                default:
                    // Only visibility changes here. The previous label and icon stay set but
                    // hidden until a known type overwrites them.
                    holder.typeText.setVisibility(View.GONE);
                    holder.typeImage.setVisibility(View.GONE);
                    break;
            }

            holder.titleText.setText(questionsModel.getUser_title());
            holder.likesText.setText(questionsModel.getUser_likes());
            holder.repliesText.setText(questionsModel.getUser_replies());
            holder.dateText.setText(questionsModel.getUser_date());

        }

        // rootView is the same object as convertView, whether the row was just inflated or
        // recycled.
        return holder.rootView;
    }

    /**
     * Caches one row's child views so that binding needs no lookups. Being static, it holds no
     * reference to the adapter.
     */
    private static class ViewHolder {
        public final RelativeLayout rootView;
        public final CircularImageView photoImage;
        public final ImageView typeImage;
        public final TextView fullnameText;
        public final TextView typeText;
        public final TextView titleText;
        public final TextView likesText;
        public final TextView repliesText;
        public final TextView dateText;

        public ViewHolder(RelativeLayout layoutQuestions, CircularImageView image, ImageView img, ImageView like,
                          TextView name, TextView type, TextView title, TextView likes, TextView replies, TextView date) {
            rootView = layoutQuestions;
            photoImage = image;
            typeImage = img;
            fullnameText = name;
            typeText = type;
            titleText = title;
            likesText = likes;
            repliesText = replies;
            dateText = date;
        }
    }
}
