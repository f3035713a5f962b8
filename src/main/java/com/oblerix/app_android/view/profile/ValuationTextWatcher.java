package com.oblerix.app_android.view.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class ValuationTextWatcher implements TextWatcher {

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

    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3){
    }

    // 正在输入字符时。
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
        ValuationItem item = owner.owner.valuations.get(this.position);
        item.valuation = view.getText().toString().trim();
    }
}
