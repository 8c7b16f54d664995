// Stand-in for the zzhoujay RichText library (not served): shows an HTML string in a TextView through Html.fromHtml.
package com.zzhoujay.richtext;

import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * The HTML is turned into styled text at once, on the calling thread; pictures in it are not
 * fetched. So there is no background work to tie to a tag, and bind and clear have nothing to
 * hold or release.
 */
public class RichText {

    private final String mSource;
    private boolean mClickable = true;

    private RichText(String source) {
        mSource = source == null ? "" : source;
    }

    /**
     * from returns this class and into returns nothing; the library's from gives a
     * RichTextConfigBuild whose into returns the RichText.
     */
    public static RichText from(String source) {
        return new RichText(source);
    }

    public RichText bind(Object tag) {
        return this;
    }

    /** false leaves links in the text as plain text that does not react to taps. */
    public RichText clickable(boolean clickable) {
        mClickable = clickable;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void into(TextView textView) {
        textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(mSource, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(mSource));
        textView.setMovementMethod(mClickable ? LinkMovementMethod.getInstance() : null);
    }

    public static void clear(Object tag) {
    }
}
