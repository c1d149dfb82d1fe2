/*
 * Lists the VIP stores for the current city. onCreate wires the navigation bar and the list, then
 * posts App.cityCode to the VIP list call. A successful reply is parsed and its stores fill a
 * VipAdapter. The left button only closes the screen. The right one opens MainAvtivity and then
 * closes this screen.
 */
package com.lanletec.cestlavie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletec.cestlavie.App;
import com.lanletec.cestlavie.Constant;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.Vip;
import com.lanletec.cestlavie.response.VipResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.List;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.SimpleBaseAdapter;

/**
 * VIP指定门店：当前城市的门店名称、地址和电话。
 */
public class VIPActivity extends BaseActivity implements View.OnClickListener {

	private ListView vipList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		((TextView) findView(R.id.navigation_title)).setText(R.string.vip_title);
		findView(R.id.navigation_left).setOnClickListener(this);
		findView(R.id.navigation_right).setOnClickListener(this);
		vipList = (ListView) findView(R.id.vip_list);
		// The empty view is set before any adapter exists. It therefore shows while loading, after
		// a failed or rejected reply, and when the adapter holds no rows.
		vipList.setEmptyView(findView(R.id.vip_empty));
		loadData();
	}

	private void loadData() {
		// Both the failure and the success handler hide the loading view before anything else, so
		// it does not stay up once a reply arrives.
		showLoading(getString(R.string.main_loading));
		RequestParams params = new RequestParams();
		params.put("city_code", App.cityCode);
		HttpClient.post(Constant.VIP_LIST, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				hiddenLoadingView();
				showToast(getString(R.string.network_or_server_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				hiddenLoadingView();
				VipResponse response = JSONParser.fromJson(responseString, VipResponse.class);
				// A failed reply with a code above 1000 is shown through CommonUtils. A failed
				// reply with a lower code leaves the list as it was, with no message.
				if (response.isSuccess()) {
					vipList.setAdapter(new VipAdapter(context, response.getData()));
				} else if (response.getCode() > 1000) {
					CommonUtils.showResultString(response.getCode());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left:
			finish();
			break;
		case R.id.navigation_right:
			// Unlike the left button, this starts MainAvtivity before finishing. The user lands
			// there rather than on the screen that opened this one.
			startActivity(new Intent(this, MainAvtivity.class));
			finish();
			break;
		}
	}

	/**
	 * Fills each vip_item row with the store's title, address and phone, in list order.
	 */
	class VipAdapter extends SimpleBaseAdapter<Vip> {

		public VipAdapter(Context context, List<Vip> data) {
			super(context, data, R.layout.vip_item);
		}

		@Override
		public void reuseItemView(int position, View convertView, ViewHolder holder) {
			Vip vip = data.get(position);
			((TextView) holder.getView(R.id.vip_name)).setText(vip.getTitle());
			((TextView) holder.getView(R.id.vip_address)).setText(vip.getAddress());
			((TextView) holder.getView(R.id.vip_phone)).setText(vip.getPhone());
		}
	}
}
