/*
 * Sets row `position` to level "3" on click and redraws the three level buttons so only the middle
 * one shows its pressed image. This keeps the buttons in step with the level ValuationAdapter
 * reads on the next bind.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;
import android.widget.Button;

import com.oblerix.app_android.R;

class MiddleValuationClickListener implements View.OnClickListener{

    private final int position;
    private final Button btnmiddle;
    private final Button btnhigh;
    private final Button btnlow;

    /**
     * The pressed button comes first, then high and low. ValuationAdapter passes them in that
     * order, and swapping them would mark the wrong button pressed.
     */
    MiddleValuationClickListener(ValuationAdapter owner, int position,
                                        Button btnmiddle, Button btnhigh, Button btnlow){
        this.owner = owner;
        this.position = position;
        this.btnmiddle = btnmiddle;
        this.btnhigh = btnhigh;
        this.btnlow = btnlow;
    }

    final ValuationAdapter owner;

    //高档 5 中档 3 低档 1
    @Override
    public void onClick(View view){
        owner.owner.valuations.get(position).level = "3";
        btnmiddle.setCompoundDrawablesWithIntrinsicBounds(owner.owner.getResources().getDrawable(
                R.drawable.middle_val_pressed), null, null, null);
        btnhigh.setCompoundDrawablesWithIntrinsicBounds(owner.owner.getResources().getDrawable(
                R.drawable.high_val_normal), null, null, null);
        btnlow.setCompoundDrawablesWithIntrinsicBounds(owner.owner.getResources().getDrawable(
                R.drawable.low_val_normal), null, null, null);
    }
}
