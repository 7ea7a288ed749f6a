/*
 * Extends SpannableString with helpers that find substrings by their first occurrence and attach
 * size, color, style, text-appearance or click spans to them. Each styling overload looks up every
 * argument with indexOf on the current text inside one try block around the whole loop, so an
 * absent substring makes setSpan throw, the error is printed, and later arguments stay unstyled.
 * setTextClick does the same lookup without catching.
 */
package com.galmera.gameplus.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;

import com.galmera.gameplus.utils.log.Log;

public class MySpannableString extends SpannableString {

    public MySpannableString(CharSequence source) {
        super(source);
    }

    public interface  OnClickListener{
        void onClick(View v);
    }

    /**
     * Applies pixel size, color and Typeface style to the fixed range from start to end; an
     * out-of-range index is caught and printed.
     */
    public void setTextStyle(int start,int end,int color,int size,int style) {
        try {
            setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置大小，1个像素为1，注意Sp强制转换问题
            setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
            setSpan(new StyleSpan(style),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体样式正常，粗体，斜体，或者粗斜体，Typeface.NORMAL（正常、默认、常规字体）,Typeface.BOLD（加粗）,Typeface.ITALIC（斜体）,Typeface.BOLD_ITALIC（粗斜体）
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setTextStyle(int color,int size,int style,String... args) {
        try {
            if(args!=null&&args.length>0){
                String strContent = this.toString();
                for(int i=0;i<args.length;i++) {
                    // Only the first occurrence is styled: in "1 of 10" the argument "1" covers
                    // index 0 only, not the 1 in 10.
                    final int start = strContent.indexOf(args[i]);
                    final int end = start + args[i].length();
                    // A new span object is built for each range because setting a span object that
                    // is already attached moves it instead of adding a second copy.
                    setSpan(new AbsoluteSizeSpan(size),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置大小，1个像素为1，注意Sp强制转换问题
                    setSpan(new ForegroundColorSpan(color),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    setSpan(new StyleSpan(style),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体样式正常，粗体，斜体，或者粗斜体，Typeface.NORMAL（正常、默认、常规字体）,Typeface.BOLD（加粗）,Typeface.ITALIC（斜体）,Typeface.BOLD_ITALIC（粗斜体）
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFontStyle(Context context,int resId, String... args) {
        try {
            if(args!=null&&args.length>0){
                String strContent = this.toString();
                for(int i=0;i<args.length;i++) {
                    final int start = strContent.indexOf(args[i]);
                    final int end = start + args[i].length();
                    // TextAppearanceSpan reads size, color and style from the style resource
                    // resId, so one span can apply several attributes defined in XML.
                    TextAppearanceSpan span = new TextAppearanceSpan(context, resId);
                    setSpan(span,start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the theme attribute resId to a style, then reads android:textSize from that style
     * in pixels, giving 0 when unset; the TypedArray is recycled because it is pooled.
     */
    private static int getAttributeSize(Context context,int resId) {
        int[] mAttrs = {android.R.attr.textSize};
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(resId, outValue, true);
        TypedArray typedArray = context.obtainStyledAttributes(outValue.data, mAttrs);
        int s = typedArray.getDimensionPixelSize(0,0);
        typedArray.recycle();
        Log.error("???",s+"???");
        return s;
    }

    /**
     * Same lookup as the styled overload, but sets only size and color, leaving the typeface style
     * to the view.
     */
    public void setTextStyle(int color,int size,String... args) {
        try {
            if(args!=null&&args.length>0){
                String strContent = this.toString();
                for(int i=0;i<args.length;i++) {
                    final int start = strContent.indexOf(args[i]);
                    final int end = start + args[i].length();
                    setSpan(new AbsoluteSizeSpan(size),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置大小，1个像素为1，注意Sp强制转换问题
                    setSpan(new ForegroundColorSpan(color),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets pixel size only; color and style are left to the view.
     */
    public void setTextStyleSize(int size,String... args) {
        try {
            if(args!=null&&args.length>0){
                String strContent = this.toString();
                for(int i=0;i<args.length;i++) {
                    final int start = strContent.indexOf(args[i]);
                    final int end = start + args[i].length();
                    setSpan(new AbsoluteSizeSpan(size),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置大小，1个像素为1，注意Sp强制转换问题
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets color only; size and style are left to the view.
     */
    public void setTextStyle(int color,String... args) {
        try {
            if(args!=null&&args.length>0){
                String strContent = this.toString();
                for(int i=0;i<args.length;i++) {
                    final int start = strContent.indexOf(args[i]);
                    final int end = start + args[i].length();
                    setSpan(new ForegroundColorSpan(color),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色

                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the first occurrence of str clickable and forwards taps to onClickListener; the
     * showing TextView needs a movement method such as LinkMovementMethod for taps to reach the
     * span. A missing str gives start -1 and setSpan throws to the caller.
     */
    public void setTextClick(String str,final OnClickListener onClickListener) {
        String strContent = this.toString();
        final int start = strContent.indexOf(str) ;
        setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the underline ClickableSpan draws by default, keeping the link color
                // that super applied.
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                onClickListener.onClick(widget);
            }
        }, start, start+ str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
