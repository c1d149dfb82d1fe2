/*
 * Supplies a wheel with one centered, single-line TextView per array element, showing that
 * element's toString() text, plus an empty-text view for blank rows. Both getItem and getEmptyItem
 * go through textView, which reuses the caller's cached view when it is a TextView, so one view
 * can be refilled row after row. Data-set observers are registered and unregistered through a
 * DataSetObservable.
 */
package com.lanletec.cestlavie.widget.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is shown as the text of its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int TEXT_SIZE_SP = 18;
	private static final int TEXT_COLOR = 0xFF333333;

	private final Context context;
	private final T[] items;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = textView(cachedView);
		// The index is not range-checked: outside 0 to length-1 this throws
		// ArrayIndexOutOfBoundsException, and a null element throws NullPointerException from
		// toString().
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView view = textView(cachedView);
		view.setText("");
		return view;
	}

	/** The cached view when it is a TextView, else a new one. */
	private TextView textView(View cachedView) {
		// A reused view keeps the styling it got when it was built; callers only change its text.
		if (cachedView instanceof TextView) {
			return (TextView) cachedView;
		}
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		// Size is in sp, so it scales with the user's font-size setting as well as screen density.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		view.setTextColor(TEXT_COLOR);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
