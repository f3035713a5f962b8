/*
 * Copies the EditText's whole trimmed text into row `position`'s valuation on every change, so the
 * item stays current after the row scrolls away. For example, " 120 " is stored as "120".
 */
package com.oblerix.app_android.view.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class ValuationTextWatcher implements TextWatcher {

    /**
     * Fixed at bind time. ValuationAdapter removes this watcher before the EditText is rebound to
     * another row.
     */
    private final int position;
    private final EditText view;

    ValuationTextWatcher(ValuationAdapter owner, int position, EditText view){
        this.owner = owner;
        this.position = position;
        this.view = view;
    }

    final ValuationAdapter owner;

    public void afterTextChanged(Editable s){
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after){
    }

    // 正在输入字符时。
    public void onTextChanged(CharSequence s, int start, int before, int count){
        ValuationItem item = owner.owner.valuations.get(this.position);
        item.valuation = view.getText().toString().trim();
    }
}
