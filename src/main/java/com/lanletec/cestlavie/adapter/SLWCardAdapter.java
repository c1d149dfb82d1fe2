/*
 * Shows the card records as a list. Each row view is inflated once and then reused, and it shows
 * the record's time and amount.
 */
package com.lanletec.cestlavie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.Record;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 私乐味卡消费记录：每行显示时间和金额。create_time is in epoch seconds.
 */
public class SLWCardAdapter extends BaseAdapter {

	private Context context;
	private List<Record> records;
	/**
	 * Uses the device's default locale and time zone, so each time is shown in local time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public SLWCardAdapter(Context context, List<Record> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the row's position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated against the parent but not attached to it. A row the list passes
		// back is reused as it is.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.slw_card_item, parent, false);
		}
		// create_time is in seconds and Date takes milliseconds, so it is multiplied by 1000. For
		// example, 1500000000 s becomes 1500000000000 ms. The amount is passed as plain integer
		// text, the single argument of the slw_card_item_amount format.
		Record record = records.get(position);
		((TextView) convertView.findViewById(R.id.slw_card_item_time))
				.setText(format.format(new Date(record.getCreate_time() * 1000L)));
		((TextView) convertView.findViewById(R.id.slw_card_item_amount))
				.setText(context.getString(R.string.slw_card_item_amount, String.valueOf(record.getAmount())));
		return convertView;
	}
}
