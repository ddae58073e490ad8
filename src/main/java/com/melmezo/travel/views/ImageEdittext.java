/*
 * Every constructor ends in init, so instances made in XML or in code get the same background,
 * top-aligned text at 14 sp, 24 px of extra line spacing and 5 px more padding on the left, top
 * and right.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.melmezo.travel.R;

public class ImageEdittext  extends EditText{
    public ImageEdittext(Context context) {
        super(context);
        init();
    }

    public ImageEdittext(Context context,  AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ImageEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init(){
        setBackgroundResource(R.drawable.image_edit_bg);
        setGravity(Gravity.TOP);
    
        setTextSize(14);
        setLineSpacing(24, 1);
        // Padding is read after the background is set, so the extra 5 builds on whatever padding
        // that call leaves.
        setPadding(getPaddingLeft()+5, getPaddingTop()+5, getPaddingRight()+5, getPaddingBottom());
    }
}
