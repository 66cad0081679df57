/*
 * Shows a string in a TextView and styles the first occurrence of a substring in it with a color,
 * a font size in dip and bold, all applied over the same character range.
 */
package com.vellerel.landiclassplatform.utils.span;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * 文本设置多种格式，颜色、字号大小、粗体
 */
public class ColorSizeStyleSpanUtil {

    /**
     * @param tv         例如tv_title
     * @param str        例如：我的思维导图共12个
     * @param show_title 例如：12
     * @param color      例如：Color.RED
     * @param size       例如：18
     */

    public static void setColor(TextView tv, String str, String show_title, int color, int size) {
        // BufferType.SPANNABLE makes getText return a Spannable, which is what lets the cast on
        // the next line succeed.
        tv.setText(str, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) tv.getText();
        // Only the first match is styled, and show_title must occur in str. For example, str
        // 我的思维导图共12个 with show_title 12 gives start 7 and end 9.
        int start = str.indexOf(show_title);

        spannable.setSpan(new ForegroundColorSpan(color), start, start + show_title.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // true makes size count in dip, not pixels. EXCLUSIVE_INCLUSIVE lets text inserted at the
        // end of the range take the style, while text inserted at its start does not.
        spannable.setSpan(new AbsoluteSizeSpan(size, true), start, start + show_title.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + show_title.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


    }
}
