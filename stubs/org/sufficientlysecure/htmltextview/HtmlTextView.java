// Stand-in for HtmlTextView: a TextView that shows HTML rendered by Html.fromHtml.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {
    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        setHtml(html, null);
    }

    public void setHtml(String html, HtmlHttpImageGetter imageGetter) {
        // Unlike the library's HtmlTextView, this passes no tag handler and sets no link movement
        // method. Tags the library handles itself, such as lists, get only Html.fromHtml's default
        // handling, and links do not respond to taps.
        setText(Html.fromHtml(html, imageGetter, null));
    }
}
