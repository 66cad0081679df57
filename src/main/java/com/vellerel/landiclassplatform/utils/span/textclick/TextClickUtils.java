/*
 * Colours substrings of a text on a TextView and can make them clickable. Every public overload
 * wraps its arguments in arrays and calls the private textClick. That method finds each substring,
 * attaches a TextClick span carrying the substring's index, sets the text and turns on
 * LinkMovementMethod so that span taps reach the listener. Overloads that take a colour value pass
 * colorsResolved as true, and those that take colour resource ids pass false.
 */
package com.vellerel.landiclassplatform.utils.span.textclick;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.vellerel.landiclassplatform.base.MyApplication;

/**
 * <p> 可以设置多个点击，但不能设置点击区间重叠 </p>
 *
 */

public class TextClickUtils {

    /**
     * 对单个点击的文本进行处理
     */
    public static void textClick(TextView textView,
                                 CharSequence content,
                                 CharSequence singleClickStr,  //要点击的字段
                                 @ColorInt int singleColor,  //点击变化的颜色
                                 TextClickListener listener) {
        // The colour is already a colour value, so no resource lookup happens.
        textClick(textView, content, new CharSequence[]{singleClickStr}, new int[]{singleColor}, listener, true);
    }

    /**
     * 对不点击的文本字段进行颜色处理
     */
    public static void textColor(TextView textView, CharSequence content,
                                 CharSequence clickStr, @ColorRes int color) {
        // With a null listener the span is only coloured and taps do nothing. The colour here is a
        // resource id.
        textClick(textView, content, new CharSequence[]{clickStr}, new int[]{color}, null);
    }

    /**
     * 对多个不点击的文本字段进行颜色处理
     */
    public static void textColor(TextView textView, CharSequence content,
                                 CharSequence[] clickStr, @ColorRes int[] color) {
        textClick(textView, content, clickStr, color, null);
    }

    /**
     * 对多个点击的文本进行处理
     */
    public static void textClick(TextView textView, CharSequence content,
                                 CharSequence[] clickStr, @ColorRes int[] blueColorArray, TextClickListener listener) {
        textClick(textView, content, clickStr, blueColorArray, listener, false);
    }

    private static void textClick(TextView textView, CharSequence content, CharSequence[] clickStr,
                                  int[] blueColorArray, TextClickListener listener, boolean colorsResolved) {
        Context context = textView.getContext();
        // Each substring needs exactly one colour, and mismatched arrays fail before the text is
        // touched.
        if (clickStr.length != blueColorArray.length) {
            throw new IllegalArgumentException("参数个数不一样");
        }
        int length = clickStr.length;
        int[] start = new int[length];
        int[] end = new int[length];
        SpannableString spannableString = new SpannableString(content);
        //记录每个点击文本的开头结尾的坐标
        for (int index = 0; index < length; index++) {
            // indexOf finds only the first occurrence, so a repeated substring is coloured once,
            // and two equal entries give two spans over the same range that differ only by index.
            // For example, "Terms" in "Agree to Terms" gives start 9 and end 14. A missing
            // substring gives start -1, which setSpan rejects with an exception.
            start[index] = content.toString().indexOf(clickStr[index].toString());  //可能点击内容会相同，所以一定要指定序号！
            end[index] = content.toString().indexOf(clickStr[index].toString()) + clickStr[index].length();
        }
        if (listener == null) {
            // Substituted so that every span has a listener, even when the text is only coloured.
            listener = new DefaultTextClickWithoutImpl();
        }
        for (int index = 0; index < clickStr.length; index++) {
            // Resource ids are resolved here; colour values are used as given. With SPAN_EXCLUSIVE_EXCLUSIVE, text
            // inserted at either edge is not part of the span.
            spannableString.setSpan(new TextClick(
                            listener,
                            colorsResolved ? blueColorArray[index] : ContextCompat.getColor(context, blueColorArray[index]),
                            index, clickStr[index]),
                    start[index], end[index], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置可点击的文本某一段点击样式
        }
        textView.setText(spannableString);
        // A transparent highlight hides the colour LinkMovementMethod would draw behind a pressed
        // span.
        textView.setHighlightColor(ContextCompat.getColor(MyApplication.getInstance().getApplicationContext(),
                android.R.color.transparent));
        // Without this movement method, ClickableSpan taps are not delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());  //添加点击事件
    }
}
