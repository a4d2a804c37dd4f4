/*
 * A spinner that, on every call to setSelection(int), also hands the position to a separately
 * stored listener, even when the selection does not change; that listener gets null for the parent
 * and view arguments and 0 as the id.
 */
package com.alritor.piletester.data.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.AdapterView;

public class SelectorSpinner extends AppCompatSpinner{

    public SelectorSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    AdapterView.OnItemSelectedListener listener;

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        if (null != listener)
            listener.onItemSelected(null, null, position, 0);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
