// Stand-in for FancyGifDialog: a real dialog built in code with the image, title, message and two coloured buttons.
package com.shashank.sony.fancygifdialoglib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyGifDialog {

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveBtnText, negativeBtnText, positiveBtnColor, negativeBtnColor;
        private int gifResource;
        private boolean cancellable = true;
        private FancyGifDialogListener positiveListener, negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            this.positiveBtnText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            this.negativeBtnText = text;
            return this;
        }

        public Builder setPositiveBtnBackground(String color) {
            this.positiveBtnColor = color;
            return this;
        }

        public Builder setNegativeBtnBackground(String color) {
            this.negativeBtnColor = color;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            this.gifResource = gifResource;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyGifDialogListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /** Shows the dialog and returns it. */
        public Dialog build() {
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(cancellable);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setPadding(32, 32, 32, 32);
            if (gifResource != 0) {
                // A plain ImageView is used, so a GIF resource is not animated as in the library;
                // a zero resource shows no image at all.
                ImageView image = new ImageView(activity);
                image.setImageResource(gifResource);
                root.addView(image);
            }
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(20);
            root.addView(titleView);
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            root.addView(messageView);
            LinearLayout buttons = new LinearLayout(activity);
            buttons.addView(button(dialog, negativeBtnText, negativeBtnColor, negativeListener),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(button(dialog, positiveBtnText, positiveBtnColor, positiveListener),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(buttons);
            dialog.setContentView(root);
            dialog.show();
            return dialog;
        }

        private Button button(final Dialog dialog, String text, String color, final FancyGifDialogListener listener) {
            Button button = new Button(activity);
            button.setText(text);
            if (color != null) {
                button.setBackgroundColor(Color.parseColor(color));
            }
            button.setTextColor(Color.WHITE);
            // A button without text is not shown.
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.OnClick();
                    }
                }
            });
            return button;
        }
    }
}
