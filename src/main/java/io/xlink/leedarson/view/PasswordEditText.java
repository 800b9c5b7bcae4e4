/*
 * Password field with an icon on the left and a visibility toggle icon on the right; tapping the
 * right edge switches between masked and visible text. Every constructor calls init, which runs
 * after the field initializers have loaded the drawables and wires three listeners. The touch
 * listener flips isVisibilityPassword and the input type. The text and focus listeners show the
 * right icon only while the field has focus and is not empty. addClearButton and removeClearButton
 * only swap compound drawables, and the left icon stays in both.
 */
package io.xlink.leedarson.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import io.xlink.leedarson.R;

public class PasswordEditText extends EditText {

	public PasswordEditText(Context context){
        super(context);
        init();
    }
     
    public PasswordEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
     
    public PasswordEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }
    
    public String defaultValue = "";
     
    Drawable rightDrawable;
    final Drawable leftDrawable = getResources().getDrawable(R.drawable.xlink_editlogin_pwd);
    final Drawable rightDrawable_no = getResources().getDrawable(R.drawable.edit_no_visibility);
    final Drawable rightDrawable_ = getResources().getDrawable(R.drawable.edit_no_visibility);
    
    boolean isVisibilityPassword;
     
    void init(){
    	isVisibilityPassword = false;
    	rightDrawable = rightDrawable_no;
        // setCompoundDrawables needs bounds set first; these run from x 5 to the intrinsic width
        // plus 10, and down to the intrinsic height plus 5.
        rightDrawable.setBounds(5, 0, rightDrawable.getIntrinsicWidth() + 10, rightDrawable.getIntrinsicHeight() + 5);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth() + 10, leftDrawable.getIntrinsicHeight() + 5);
 
        addClearButton();
         
        this.setOnTouchListener(new OnTouchListener(){
 
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PasswordEditText et = PasswordEditText.this;
                if(et.getCompoundDrawables() == null)
                    return false;
                // Only the finger lifting counts, so one tap toggles once.
                if(event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // Hit test for the right icon: with width 600, right padding 20 and icon width 48,
                // a lift at any x above 532 toggles.
                if(event.getX() > et.getWidth() - et.getPaddingRight() - rightDrawable.getIntrinsicWidth()){
                	if(isVisibilityPassword){
                		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                		rightDrawable = rightDrawable_no;
                	}else{
                		rightDrawable = rightDrawable_;
                		et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                	}
                	isVisibilityPassword = isVisibilityPassword ? false : true;
                	addClearButton();
                }
                // Returns false so the EditText still handles the touch itself, for example by
                // moving the cursor.
                return false;
            }
             
        });
         
        this.addTextChangedListener(new TextWatcher(){
 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PasswordEditText.this.manageClearButton();
            }
 
            @Override
            public void afterTextChanged(Editable s) {} 
 
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {}
 
        });
         
        this.setOnFocusChangeListener(new OnFocusChangeListener(){
 
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                PasswordEditText.this.manageClearButton();
            }
             
        });
         
         
    }
     
    void manageClearButton(){
        // Empty text or lost focus hides the right icon; otherwise the icon for the current
        // visibility state is shown.
        if(this.getText().toString().equals("") || !this.isFocused() )
            removeClearButton();
        else
            addClearButton();
    }
     
    void addClearButton(){
    	this.setCompoundDrawables(leftDrawable,null, rightDrawable, null);
    	
    }
     
    void removeClearButton(){
    	 this.setCompoundDrawables(leftDrawable, null, null, null);
    }
	
}
