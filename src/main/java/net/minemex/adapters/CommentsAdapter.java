/*
 * Shows comments in a list, one row per comment with author name, author email and content. New
 * rows are inflated only when no recycled view is offered, and their text views are cached in a
 * ViewHolder set as the row's tag. Every call rebinds the three fields from the item at the
 * requested position.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.minemex.R;
import net.minemex.models.CommentsModel;

public class CommentsAdapter extends ArrayAdapter<CommentsModel> {
    public LayoutInflater mInflater;
    public List<CommentsModel> commentsModels;

    private static class ViewHolder {
        public final RelativeLayout root;
        public final TextView name;
        public final TextView mail;
        public final TextView content;

        public ViewHolder(RelativeLayout root, TextView name, TextView mail, TextView content) {
            this.root = root;
            this.name = name;
            this.mail = mail;
            this.content = content;
        }
    }

    public CommentsAdapter(Context context, List<CommentsModel> commentsModels) {
        super(context, 0, commentsModels);
        // Only the inflater built from the context is stored; the rows need no images, so no
        // context field is kept.
        this.mInflater = LayoutInflater.from(context);
        this.commentsModels = commentsModels;
    }

    @Override
    public CommentsModel getItem(int position) {
        // Returns the element of the caller's list directly; a position outside the list throws
        // IndexOutOfBoundsException.
        return commentsModels.get(position);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(final int position, View convertView,
                        @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            View newView = mInflater.inflate(R.layout.items_comments,
                    parent, false);
            RelativeLayout root = (RelativeLayout) newView;
            TextView name = root.findViewById(R.id.commenterName);
            TextView mail = root.findViewById(R.id.commenterMail);
            TextView content = root.findViewById(R.id.commenterContent);
            viewHolder = new ViewHolder(root, name, mail, content);
            newView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommentsModel item = getItem(position);
        if (item != null) {
            // All three fields go through Html.fromHtml, so markup and entities in them are
            // rendered rather than shown as raw text.
            viewHolder.name.setText(Html.fromHtml(item.getCommentAuthor()));
            viewHolder.mail.setText(Html.fromHtml(item.getCommentAuthorEmail()));
            viewHolder.content.setText(Html.fromHtml(item.getCommentContent()));
        }
        return viewHolder.root;
    }
}
