/*
 * An EditText that catches the back key before the input method does, calls
 * CircleAdapter.hiddenpopupWindow and consumes the key; other keys go through unchanged.
 */
package com.telrevan.hengchengshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.telrevan.hengchengshi.adapter.CircleAdapter;

public class EditTextSpuer extends EditText
{
	public EditTextSpuer(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyPreIme(int keyCode, KeyEvent event){
		// Back press while the keyboard is up closes the popup instead
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning true consumes this back press, so the input method does not receive it.
			CircleAdapter.hiddenpopupWindow();
		   return true;
		}else
		   return super.onKeyPreIme(keyCode, event);
	}
}
