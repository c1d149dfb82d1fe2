/*
 * Lists system messages in a pull-to-refresh list, fetched ten at a time from /message/list. A
 * refresh reloads from last_id 0 and replaces the adapter. Load-more passes the id of the last
 * shown message and appends the results, and the isLoadMore flag tells the shared success callback
 * which of the two to do. After each successful page, the server's has_more value turns load-more
 * on or off. Leaving through back or the left button opens MainAvtivity first when no running task
 * has it as its base activity.
 */
package com.lanletec.cestlavie.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.model.Message;
import com.lanletec.cestlavie.response.MessageResponse;
import com.lanletec.cestlavie.utils.CommonUtils;
import com.lanletec.cestlavie.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.SimpleBaseAdapter;

public class SystemMessageActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshListView.PullToRefreshListener {
	private PullToRefreshListView sysMsgList;
	private MessageAdapter messageAdapter;
	/**
	 * False for the first load and after onRefresh, so those responses build a new adapter;
	 * onLoadMore sets it true so results are appended.
	 */
	private boolean isLoadMore;
	private List<Message> messageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		initPullListView();
	}

	private void initPullListView() {
		final TextView titleTextView = (TextView) findView(R.id.navigation_title);
		titleTextView.setText(R.string.system_message_title);
		findView(R.id.navigation_left).setOnClickListener(this);
		findView(R.id.navigation_right).setOnClickListener(this);
		sysMsgList = (PullToRefreshListView) findView(R.id.sys_msg_list);
		sysMsgList.setEmptyView(findView(R.id.hint_view));
		// Load-more waits for the first page, whose has_more turns it on.
		sysMsgList.setCanLoadMore(false);
		sysMsgList.setCanRefresh(true);
		sysMsgList.setPullToRefreshListener(this);
		showLoading();
		loadData(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_left:
				if (!isExsitMianActivity()) {
					startActivity(new Intent(this, MainAvtivity.class));
				}
				finish();
				break;
			case R.id.navigation_right:
				startActivity(new Intent(this, MainAvtivity.class));
				finish();
				break;
		}
	}

	/**
	 * 0 is passed for the first page and on refresh; onLoadMore passes the last shown message id,
	 * and both are sent as last_id.
	 */
	private void loadData(long lastId) {
		RequestParams params = new RequestParams();
		params.add("page_size", "10");
		params.add("last_id", String.valueOf(lastId));
		HttpClient.post("/message/list", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hiddenLoadingView();
				// Both completion calls run because the same callback serves refresh and
				// load-more, and the list must leave whichever state it is in.
				sysMsgList.refreshComplete(null);
				sysMsgList.loadMoreComplete();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				hiddenLoadingView();
				MessageResponse response = JSONParser.fromJson(responseString, MessageResponse.class);
				if (response.isSuccess()) {
					if (isLoadMore){
						messageAdapter.addAll(response.getData());
						messageAdapter.notifyDataSetChanged();
						sysMsgList.loadMoreComplete();
					} else {
						messageList = response.getData();
						// A refresh builds a new adapter rather than clearing the old one;
						// onLoadMore later reads its last row from this adapter.
						messageAdapter = new MessageAdapter(SystemMessageActivity.this, messageList);
						sysMsgList.setAdapter(messageAdapter);
						sysMsgList.refreshComplete(new Date());
					}
					// For example, a has_more of 0 stops further load-more, while any other value,
					// such as 1, keeps it on.
					if (response.getHas_more() == 0) {
						sysMsgList.setCanLoadMore(false);
					} else {
						sysMsgList.setCanLoadMore(true);
					}
				} else {
					sysMsgList.refreshComplete(null);
					sysMsgList.loadMoreComplete();
					if (response.getCode() > 1000) {
						CommonUtils.showResultString(response.getCode());
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		isLoadMore= false;
		loadData(0);
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// Load-more is only switched on after a successful page, so the adapter exists here. With
		// 10 rows, position is 9 and that row's message_id becomes last_id.
		int position = messageAdapter.getCount() - 1;
		long id = messageAdapter.getItem(position).getMessage_id();
		loadData(id);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!isExsitMianActivity()) {
			startActivity(new Intent(this, MainAvtivity.class));
		}
		finish();
	}

	/**
	 * Checks up to ten running tasks for one whose base activity is MainAvtivity. Returns false if
	 * the component does not resolve or no task matches.
	 */
	private boolean isExsitMianActivity() {
		Intent intent = new Intent(this, MainAvtivity.class);
		// resolveActivity returns null when no activity matches the intent, and the result then
		// stays false.
		ComponentName cmpName = intent.resolveActivity(getPackageManager());
		boolean exists = false;
		if (cmpName != null) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
				if (taskInfo.baseActivity.equals(cmpName)) {
					exists = true;
					break;
				}
			}
		}
		return exists;
	}

	class MessageAdapter extends SimpleBaseAdapter<Message> {

		public MessageAdapter(Context context, List<Message> data) {
			super(context, data, R.layout.system_message_item);
		}

		@Override
		public void reuseItemView(final int position, View convertView, ViewHolder holder) {
			final Message dataItem = data.get(position);
			final TextView messageTimeTextView = (TextView) holder.getView(R.id.message_time);
			final TextView messageIntroTextView = (TextView) holder.getView(R.id.message_intro);
			// Only type 0 messages show a date and content; other types get blank text but still
			// take a row.
			if (dataItem.getType() == 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// create_time is read as milliseconds since the epoch; for example, 0 shows as
				// 1970-01-01 in a time zone at or ahead of UTC.
				messageTimeTextView.setText(sdf.format(new Date(dataItem.getCreate_time())));
				messageIntroTextView.setText(dataItem.getContent());
			} else {
				messageTimeTextView.setText("");
				messageIntroTextView.setText("");
			}
			// The row position is stored as the tag, and clicks go to the activity's onClick,
			// which acts only on the two navigation ids.
			messageIntroTextView.setTag(position);
			messageIntroTextView.setOnClickListener(SystemMessageActivity.this);
		}
	}
}
