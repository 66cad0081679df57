package com.vellerel.landiclassplatform.utils.textclick;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.vellerel.landiclassplatform.base.MyApplication;

public class TextClickUtils {

    /**
     * 多个文字不同颜色点击事件
     *
     * @param textView          文本textView
     * @param content           文本内容
     * @param clickText         需要点击的内容
     * @param color
     * @param textClickListener
     */
    public static void textClick(TextView textView, CharSequence content, CharSequence clickText, @ColorInt int color, TextClickListener textClickListener) {
        textClick(textView, content, new CharSequence[]{clickText}, new int[]{color}, textClickListener);
    }

    /**
     * 多个文字不同颜色点击事件
     *
     * @param textView  文本textView
     * @param content   文本内容
     * @param clickText 需要点击的内容
     * @param color
     */
    public static void textColor(TextView textView, CharSequence content, CharSequence clickText, @ColorInt int color) {
        textClick(textView, content, new CharSequence[]{clickText}, new int[]{color}, null);
    }

    /**
     * 多个文字不同颜色点击事件
     *
     * @param textView   文本textView
     * @param content    文本内容
     * @param clickTexts 需要点击的内容
     * @param colors
     */
    public static void textColor(TextView textView, CharSequence content, CharSequence[] clickTexts, @ColorInt int[] colors) {
        textClick(textView, content, clickTexts, colors, null);
    }

    /**
     * 多个文字不同颜色点击事件
     *
     * @param textView
     * @param content           文本内容
     * @param clickTexts        需要点击的内容
     * @param colors            设置的颜色，需要与点击文字数量对应
     * @param textClickListener
     */
    public static void textClick(TextView textView, CharSequence content, CharSequence[] clickTexts, @ColorInt int[] colors, TextClickListener textClickListener) {
        Context context = textView.getContext();
        // Each clickable text needs exactly one color entry; a mismatch throws before any span is
        // set.
        if (clickTexts.length != colors.length) {
            throw new IllegalArgumentException("参数个数不一样");
        }
        int[] posStart = new int[clickTexts.length];
        int[] posEnd = new int[clickTexts.length];
        SpannableString spannableString = new SpannableString(content);
        for (int i = 0; i < clickTexts.length; i++) {
            // Only the first occurrence of each text is marked, e.g. "ab" in "xabab" spans 1 to 3.
            posStart[i] = content.toString().indexOf(clickTexts[i].toString());
            posEnd[i] = content.toString().indexOf(clickTexts[i].toString()) + clickTexts[i].length();
        }
        // Without a listener the texts still become spans, so they keep their color while clicks
        // do nothing.
        if (textClickListener == null) {
            textClickListener = new DefaultTextClickWithoutImpl();
        }
        for (int i = 0; i < clickTexts.length; i++) {
            // Each colors entry is used as is, so it is read as a color int.
            spannableString.setSpan(new TextClick(textClickListener, colors[i], i, clickTexts[i]), posStart[i], posEnd[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
        // A transparent highlight hides the press highlight on the touched span.
        textView.setHighlightColor(ContextCompat.getColor(MyApplication.getInstance().getApplicationContext(), android.R.color.transparent));
        // LinkMovementMethod routes touches to the ClickableSpans; without it they never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
