package com.dornevel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The bank chooser of the withdrawal request form.
 */
public class SearchableSpinnerBank extends Spinner {
    public SearchableSpinnerBank(Context context) {
        super(context);
    }

    public SearchableSpinnerBank(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
