/*
 * Shows the owning ValuationFragment's valuations as rows, each with an image, an editable
 * valuation and three level buttons. Edits flow back into the same ValuationItem objects:
 * ValuationTextWatcher writes the text, and the High, Middle and Low listeners write level as "5",
 * "3" or "1". getView reads these fields to redraw a row each time it is bound.
 */
package com.oblerix.app_android.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;

/**
 * 估值列表适配器
 */

class ValuationAdapter extends BaseAdapter {

    ValuationAdapter(ValuationFragment owner){
        this.owner = owner;
    }
    final ValuationFragment owner;

    @Override
    public int getCount() {
        return owner.valuations.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.valuations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are recycled, so the state and listeners below are set again for the new position
        // rather than kept from the row's previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.owner.activity).inflate(R.layout.fragment_profile_valuation_item,
                    viewGroup,
                    false);
        }
        ValuationItem valuation = owner.valuations.get(position);

        ImageView iv_item = (ImageView) convertView.findViewById(R.id.img_valuation_item);
        // The image URL travels as the view's tag. The shared loader is handed the view, the
        // default image and the fragment's handler.
        iv_item.setTag(valuation.imageUrl);
        iv_item.setScaleType(ImageView.ScaleType.FIT_XY);

        // The loader is app-wide, so its handler is pointed at this fragment's handler again on
        // every bind.
        App.getImageLoader().setHandler(this.owner.handler);
        App.getImageLoader().loadImage(iv_item, owner.defaultImage, 1);

        EditText editText = (EditText)convertView.findViewById(R.id.et_valuation_item);
        // a reused row drops the watcher of the row it showed before and shows this row's text
        editText.removeTextChangedListener((ValuationTextWatcher) editText.getTag());
        // setText fires onTextChanged, so the old watcher must already be gone; otherwise the item
        // at its old position would get this row's text. The new watcher is added only afterwards,
        // so binding never writes back into the item.
        editText.setText(valuation.valuation);
        ValuationTextWatcher watcher = new ValuationTextWatcher(this, position, editText);
        // Stored in the tag so the next bind of this recycled row can find and remove it.
        editText.setTag(watcher);
        editText.addTextChangedListener(watcher);

        Button btnhigh = (Button) convertView.findViewById(R.id.btn_valuation_high);
        Button btnmiddle = (Button) convertView.findViewById(R.id.btn_valuation_middle);
        Button btnlow = (Button) convertView.findViewById(R.id.btn_valuation_low);
        // Levels other than "5", "3" and "1" leave all three buttons normal. For example, level
        // "3" draws only the middle button pressed.
        if (valuation.level.equals("5")){
            btnhigh.setCompoundDrawablesWithIntrinsicBounds(this.owner.getResources().getDrawable(
                            R.drawable.high_val_pressed), null, null, null);
        }
        else{
            btnhigh.setCompoundDrawablesWithIntrinsicBounds(this.owner.getResources().getDrawable(
                            R.drawable.high_val_normal), null, null, null);
        }
        // Each bind creates a fresh listener that captures this position. Each listener class
        // takes the button it presses as its first button argument.
        btnhigh.setOnClickListener(new HighValuationClickListener(this, position, btnhigh, btnmiddle, btnlow));

        if (valuation.level.equals("3")){
            btnmiddle.setCompoundDrawablesWithIntrinsicBounds(this.owner.getResources().getDrawable(
                            R.drawable.middle_val_pressed), null, null, null);
        }
        else{
            btnmiddle.setCompoundDrawablesWithIntrinsicBounds(this.owner.getResources().getDrawable(
                            R.drawable.middle_val_normal), null, null, null);
        }
        btnmiddle.setOnClickListener(new MiddleValuationClickListener(this, position, btnmiddle, btnhigh, btnlow));

        if (valuation.level.equals("1")){
            btnlow.setCompoundDrawablesWithIntrinsicBounds(this.owner.getResources().getDrawable(
                            R.drawable.low_val_pressed), null, null, null);
        }
        else{
            btnlow.setCompoundDrawablesWithIntrinsicBounds(this.owner.getResources().getDrawable(
                            R.drawable.low_val_normal), null, null, null);
        }
        btnlow.setOnClickListener(new LowValuationClickListener(this, position, btnlow, btnhigh, btnmiddle));

        return convertView;
    }
}
