/*
 * Shows QuestionsModel items as reply rows from the items_replies layout: the author's photo, name
 * and user-type badge, plus the reply body taken from getUser_question. getView inflates a row and
 * caches its child views in a ViewHolder only when no recycled row is offered, and otherwise reads
 * the holder back from the row's tag. It then binds every field for the current position. The
 * badge mapping matches QuestionsAdapter except that the admin icon is tinted yellow here.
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

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.minemex.R;
import net.minemex.models.QuestionsModel;

public class RepliesAdapter extends ArrayAdapter<QuestionsModel> {

    public Context context;
    public LayoutInflater mInflater;
    public List<QuestionsModel> questionsModels;

    /**
     * super receives 0 as the resource id because getView is overridden and builds every row
     * itself.
     */
    public RepliesAdapter(Context context, List<QuestionsModel> questionsModels) {
        super(context, 0, questionsModels);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.questionsModels = questionsModels;
    }

    /**
     * Reads from the constructor's list. A position outside 0..size-1 throws
     * IndexOutOfBoundsException.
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

        // A fresh row is built only when the list has none to recycle. This keeps the inflation
        // and lookups off most scroll calls.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.items_replies, viewGroup, false);

            // The cast requires items_replies to have a LinearLayout root. Any other root throws
            // ClassCastException.
            LinearLayout layoutReplies = (LinearLayout) convertView;

            CircularImageView userImg = layoutReplies.findViewById(R.id.item_reply_img);
            TextView userFullname = layoutReplies.findViewById(R.id.item_reply_fullname);
            ImageView userTypeImage = layoutReplies.findViewById(R.id.item_reply_img_type);
            TextView userTypeText = layoutReplies.findViewById(R.id.item_reply_type);
            TextView userReply = layoutReplies.findViewById(R.id.item_reply_content);

            holder = new ViewHolder(
                    layoutReplies,
                    userImg, userFullname, userTypeImage, userTypeText,
                    userReply
            );
            // The holder is stored as the tag, so a reused row can skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            // Assumes every recycled row came from this adapter and therefore carries a ViewHolder
            // tag.
            holder = (ViewHolder) convertView.getTag();
        }

        final QuestionsModel questionsModel = getItem(position);

        // A null element skips binding, and the recycled row keeps the previous item's content.
        if (questionsModel != null) {

            // Picasso rejects an empty path, so a null or empty photo URL skips the load and shows
            // no_image.
            if (questionsModel.getUser_photo() != null && !questionsModel.getUser_photo().isEmpty()) {
                // into() supersedes any earlier request on this view, so a reused row does not
                // later show a former author's photo. The image is resized to 200x200 pixels.
                Picasso.with(context)
                        .load(questionsModel.getUser_photo())
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .resize(200, 200)
                        .into(holder.photoImage);
            } else {
                // Cancelling stops a load still pending from the row's previous item from
                // overwriting no_image when it finishes.
                Picasso.with(context).cancelRequest(holder.photoImage);
                holder.photoImage.setImageResource(R.drawable.no_image);
            }

            holder.fullnameText.setText(questionsModel.getUser_fullname());

            // A recycled row may have both views hidden by the default branch from an earlier
            // item, so they are shown again before the switch.
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeImage.setVisibility(View.VISIBLE);
            switch (questionsModel.getUser_type()) {
                // Cases match exact, case-sensitive strings. getUser_type() must be non-null,
                // because a switch on a null String throws NullPointerException.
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
                    // Every known case sets a color filter, so a reused icon never keeps the tint
                    // of a different type. The admin icon is yellow here, whereas QuestionsAdapter
                    // clears its filter.
                    holder.typeImage.setColorFilter(context.getResources().getColor(R.color.colorYellow));
                    break;
                default:
                    // Only visibility changes here, so the old label and icon stay set but unseen
                    // until a known type replaces them.
                    holder.typeText.setVisibility(View.GONE);
                    holder.typeImage.setVisibility(View.GONE);
                    break;
            }

            // The reply body comes from getUser_question, because this adapter shares
            // QuestionsModel with the questions list.
            holder.contentText.setText(questionsModel.getUser_question());

        }

        // This is the inflated or recycled row itself, now bound to this position.
        return holder.rootView;
    }

    /**
     * Holds one reply row's child views for reuse. Being static, it keeps no reference to the
     * adapter.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final CircularImageView photoImage;
        public final TextView fullnameText;
        public final ImageView typeImage;
        public final TextView typeText;
        public final TextView contentText;

        public ViewHolder(LinearLayout layoutReplies, CircularImageView userImg,
                          TextView userFullname, ImageView userImgType, TextView userTypeText, TextView content) {
            rootView = layoutReplies;
            photoImage = userImg;
            fullnameText = userFullname;
            typeImage = userImgType;
            typeText = userTypeText;
            contentText = content;
        }
    }
}
