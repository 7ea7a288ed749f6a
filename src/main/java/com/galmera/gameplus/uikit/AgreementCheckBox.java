/*
 * A checkbox whose initial checked state is read from the saved preference
 * "agreement_checkbox_selected", and is unchecked when nothing is stored.
 */
package com.galmera.gameplus.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.galmera.gameplus.utils.SharedPreferencesUtil;

public class AgreementCheckBox extends CheckBox {
    public AgreementCheckBox(Context context) {
        super(context);
        initState(context);
    }

    public AgreementCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(context);
    }

    public AgreementCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState(context);
    }

    /**
     * Every constructor calls this after super, so the stored value replaces any checked state set
     * from XML attributes; the preference is only read here and never written back.
     */
    private void initState(Context context) {
        boolean state = SharedPreferencesUtil.getSharedPreferencesValue(context, "agreement_checkbox_selected", false);
        setChecked(state);
    }
}
