/*
 * Same setup as ImageEdittext but with the edit_bg background. Each constructor calls init, which
 * gives top gravity, 14 sp text, 24 px of extra line spacing and 5 px of added padding everywhere
 * except the bottom.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.melmezo.travel.R;

public class LineEditText extends EditText{
    public LineEditText(Context context) {
        super(context);
        init();
    }

    public LineEditText(Context context,  AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init(){
        setBackgroundResource(R.drawable.edit_bg);
        setGravity(Gravity.TOP);
    
        setTextSize(14);
        // The first argument is extra pixels per line, and the multiplier of 1 keeps normal
        // spacing.
        setLineSpacing(24, 1);
        setPadding(getPaddingLeft()+5, getPaddingTop()+5, getPaddingRight()+5, getPaddingBottom());
    }
}
