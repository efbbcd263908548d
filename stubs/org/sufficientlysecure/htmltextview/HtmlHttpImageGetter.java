// Stand-in for HtmlHttpImageGetter: loads each <img> with Picasso and redraws the text when it arrives.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView textView;

    /**
     * The library class also has constructors that take a base URL for resolving relative image
     * sources; this stub has only this one and hands each source to Picasso unchanged.
     */
    public HtmlHttpImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable drawable = new UrlDrawable();
        if (source != null && !source.isEmpty()) {
            Picasso.with(textView.getContext()).load(source).into(drawable);
        }
        return drawable;
    }

    // Empty until the image arrives; it is also the Picasso target, so the span keeps it referenced.
    private class UrlDrawable extends BitmapDrawable implements Target {
        private Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            image = new BitmapDrawable(textView.getResources(), bitmap);
            image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            textView.setText(textView.getText());
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
