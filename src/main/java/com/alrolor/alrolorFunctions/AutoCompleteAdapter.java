package com.alrolor.alrolorFunctions;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions of an AutoCompleteTextView, filtered as the user types. A null list gives no
 * suggestions.
 */
public class AutoCompleteAdapter<T> extends ArrayAdapter<T> {

    public AutoCompleteAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items != null ? items : new ArrayList<T>());
    }
}
