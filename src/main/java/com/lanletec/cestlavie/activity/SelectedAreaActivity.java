/*
 * Lets the user pick a city from every city in a stored province file and returns the choice to
 * the caller. onCreate flattens the provinces into allCityList, finds the city named by the
 * cityname extra, scrolls to it and marks it so the adapter draws it with the larger row layout.
 * Tapping a city stores its code and name in App's static fields and finishes with RESULT_OK and
 * the name. The back button, back view and back key finish with RESULT_CANCELED.
 */
package com.lanletec.cestlavie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.City;
import com.lanletec.cestlavie.model.Province;

import java.util.ArrayList;
import java.util.List;

import totem.app.BaseActivity;
import totem.util.FileUtils;

/**
 * 选择地区
 */
public class SelectedAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView provinceListView;
	private List<Province> provinceList;
	private List<City> cityList;
	/**
	 * Cities of all provinces in file order; its positions are the list positions the adapter and
	 * the click handler use.
	 */
	private List<City> allCityList;
	private CityBaseAdpter adapter;
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_area_layout);
		cityName = getIntent().getStringExtra("cityname");
		allCityList = getAllCity();
		provinceListView = (ListView) findView(R.id.province_listview);
		adapter = new CityBaseAdpter(this, allCityList);
		provinceListView.setAdapter(adapter);
		provinceListView.setOnItemClickListener(this);
		// An unmatched or missing name gives 0, so the first city is highlighted.
		int cityIndex = selectionLocation(cityName);
		provinceListView.setSelection(cityIndex);
		adapter.setSelectItem(cityIndex);
		// Invalidating makes every row rebuild, so the chosen row switches to the large layout.
		adapter.notifyDataSetInvalidated();
		findView(R.id.back_area_btn).setOnClickListener(this);
		findView(R.id.back_area_view).setOnClickListener(this);
	}

	// 找不到对应城市时返回第一项
	private int selectionLocation(String targetCityName) {
		int i = 0;
		// Returns the first matching position, so a duplicate name resolves to the earliest one; a
		// null target never matches because equals is called on the city name.
		for (i = 0; i < allCityList.size(); i++) {
			if (allCityList.get(i).getCity_name().equals(targetCityName)) {
				return i;
			}
		}
		return 0;
	}

	private ArrayList<City> getAllCity() {
		ArrayList<City> mCity = new ArrayList<City>();
		// If reading the file gives null, the list stays empty and a server address toast is
		// shown, so the screen then has no rows.
		provinceList = FileUtils.readListFromJsonFile(context, "save_area_file_name", Province.class);
		if (provinceList != null) {
			for (int i = 0; i < provinceList.size(); i++) {
				// Cities are appended province by province, so their index order follows the file.
				cityList = provinceList.get(i).getCities();
				for (int j = 0; j < cityList.size(); j++) {
					mCity.add(cityList.get(j));
				}
			}
		} else {
			showToast(getResources().getString(R.string.server_address_error));
		}
		return mCity;
	}

	private class CityBaseAdpter extends BaseAdapter {
		private List<City> data;
		private LayoutInflater mInflater;
		/**
		 * -1 means no row is highlighted until setSelectItem runs.
		 */
		private int selectItem = -1;

		public CityBaseAdpter(Context context, List<City> data) {
			this.data = data;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated anew on each call and convertView is not reused; the selected row
			// gets the large layout and every other row the small one.
			View view = null;
			if (position == selectItem) {
				view = mInflater.inflate(R.layout.activity_selected_area_item_large, null);
				TextView cityText = (TextView) view.findViewById(R.id.area_item_large);
				cityText.setText(data.get(position).getCity_name());
			} else {
				view = mInflater.inflate(R.layout.activity_selected_area_item, null);
				TextView cityText = (TextView) view.findViewById(R.id.area_item_small);
				cityText.setText(data.get(position).getCity_name());
			}
			
			// The last row's underline is hidden and then, because the two literals are equal,
			// shown again, so it ends up visible.
			if(position == data.size() - 1) {
				view.findViewById(R.id.underline).setVisibility(View.GONE);
				if("com.lanletec.vanguard".equals("com.lanletec.vanguard")){
					view.findViewById(R.id.underline).setVisibility(View.VISIBLE);
				}
			}

			return view;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectItem(position);
		adapter.notifyDataSetInvalidated();

		// App.cityCode and App.cityName are set before the result is returned, so any later code
		// reading them sees the new city.
		App.cityCode = allCityList.get(position).getCity_code();
		App.cityName = allCityList.get(position).getCity_name();
		Intent intent = new Intent();
		intent.putExtra("cityname", allCityList.get(position).getCity_name());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_area_btn:
		case R.id.back_area_view:
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels and closes the screen and is consumed; other keys go on as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
