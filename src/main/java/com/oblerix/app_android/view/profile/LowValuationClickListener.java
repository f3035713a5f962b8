/*
 * Sets row `position` to level "1" on click and swaps the row's button images: low looks pressed,
 * high and middle look normal. The constructor takes the low button first, unlike the other two
 * listeners, so callers must pass buttons in this order.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;
import android.widget.Button;

import com.oblerix.app_android.R;

class LowValuationClickListener implements View.OnClickListener{

    private final int position;
    private final Button btnlow;
    private final Button btnhigh;
    private final Button btnmiddle;

    /**
     * Argument order is low, high, middle. ValuationAdapter passes btnlow, btnhigh, btnmiddle to
     * match, and swapping them would draw the pressed image on the wrong button.
     */
    LowValuationClickListener(ValuationAdapter owner, int position,
                                        Button btnlow, Button btnhigh, Button btnmiddle){
        this.owner = owner;
        this.position = position;
        this.btnlow = btnlow;
        this.btnhigh = btnhigh;
        this.btnmiddle = btnmiddle;
    }

    final ValuationAdapter owner;

    //高档 5 中档 3 低档 1
    @Override
    public void onClick(View view){
        owner.owner.valuations.get(position).level = "1";
        btnlow.setCompoundDrawablesWithIntrinsicBounds(owner.owner.getResources().getDrawable(
                R.drawable.low_val_pressed), null, null, null);
        btnhigh.setCompoundDrawablesWithIntrinsicBounds(owner.owner.getResources().getDrawable(
                R.drawable.high_val_normal), null, null, null);
        btnmiddle.setCompoundDrawablesWithIntrinsicBounds(owner.owner.getResources().getDrawable(
                R.drawable.middle_val_normal), null, null, null);
    }
}
