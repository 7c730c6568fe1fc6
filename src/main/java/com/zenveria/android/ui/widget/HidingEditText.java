package com.zenveria.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that tells its listener when the back key closes the keyboard over it, so the owner
 * can take the text and hide the field.
 */
public class HidingEditText extends AppCompatEditText {

    public interface OnBackEditListener {
        void onBackPressed();
    }

    private OnBackEditListener onBackEditListener;

    public HidingEditText(Context context) {
        super(context);
    }

    public HidingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HidingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackEditListener(OnBackEditListener onBackEditListener) {
        this.onBackEditListener = onBackEditListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackEditListener != null) {
            onBackEditListener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
