package com.welletra.tarabanyafree.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists the full version's features (R.array.paid_array), one line each, in PayFragment.
 */
public class PaidDescriptionAdapter extends ArrayAdapter<String> {

	public PaidDescriptionAdapter(List<String> list, Context context) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
