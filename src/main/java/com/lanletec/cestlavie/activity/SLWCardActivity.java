/*
 * Shows a card screen with a formatted balance and a list of records, and lets the user recharge
 * only after accepting a payment agreement. The isAgree flag ties these together: the checkbox
 * listener sets it directly, and a RESULT_OK from PayAgreementActivity checks the box and sets it
 * too. The recharge button opens RechargeActivity only while isAgree is true and otherwise shows a
 * toast. The balance and the record list are built in code from fixed values.
 */
package com.lanletec.cestlavie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.adapter.SLWCardAdapter;
import com.lanletec.cestlavie.model.Record;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import totem.app.BaseActivity;

public class SLWCardActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TextView slwCardBalanceView;
	private Button slwCardChargeBtn;
	private CheckBox slwCardDescView;
	private ListView slwCardRecodeListView;
	private SLWCardAdapter slwCardAdapter;
	private Boolean isAgree = false;
	private List<Record> recordList = new ArrayList<Record>();
	/**
	 * Request code for PayAgreementActivity, matched in onActivityResult.
	 */
	public static final int REQUSET = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slw_card);
		initViews();
		initdata();
	}

	private void initViews() {
		((TextView) findView(R.id.navigation_title)).setText(R.string.slw_card);
		findView(R.id.navigation_left).setOnClickListener(this);
		findView(R.id.navigation_right).setBackgroundResource(
				R.drawable.navigation_btn_select_slwcard);
		findView(R.id.navigation_right).setOnClickListener(this);
		findView(R.id.agreement_text).setOnClickListener(this);
		slwCardChargeBtn = (Button) findView(R.id.recharge_btn);
		slwCardChargeBtn.setOnClickListener(this);

		slwCardDescView = (CheckBox) findView(R.id.slw_card_checkbox);
		slwCardBalanceView = (TextView) findView(R.id.account_balance);
		slwCardRecodeListView = (ListView) findView(R.id.recharge_record);
		slwCardDescView.setOnCheckedChangeListener(this);

		View v = LayoutInflater.from(this).inflate(
				R.layout.slw_card_item_headview, null);
		// The header is added here, before initdata calls setAdapter; on older platform versions
		// addHeaderView must come before setAdapter.
		slwCardRecodeListView.addHeaderView(v);

		// Formats a fixed amount: 20325.22 becomes 20,325.22.
		slwCardBalanceView.setText(getMoneyNumber(20325.22) + "");

	}

	public void initdata() {
		// The loop runs once and builds one sample record with amount 600, so the list has a
		// single row.
		for (int i = 0; i < 1; i++) {
			Record record = new Record();
			record.setCreate_time(1333323424L);
			record.setAmount(600 + i);
			recordList.add(record);
		}
		slwCardAdapter = new SLWCardAdapter(this, recordList);
		slwCardRecodeListView.setAdapter(slwCardAdapter);

		// With four or more records the list height is fixed to five rows, for example a 40px row
		// and a 1px divider give (40 + 1) * 5 = 205px. With the single record built above, this
		// branch does not run.
		if (recordList.size() >= 4) {
			// 测量单个条目的高度
			View listItem = slwCardAdapter.getView(0, null, slwCardRecodeListView);
			// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height.
			listItem.measure(0, 0);

			// 按 5 个条目计算ListView的总高度
			int totalHei = (listItem.getMeasuredHeight() + slwCardRecodeListView
					.getDividerHeight()) * 5;

			// 设置ListView的属性值
			ViewGroup.LayoutParams para = slwCardRecodeListView
					.getLayoutParams();
			para.height = totalHei;
			slwCardRecodeListView.setLayoutParams(para);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left:
			finish();
			break;
		case R.id.agreement_text:
			startActivityForResult(new Intent(SLWCardActivity.this,
					PayAgreementActivity.class), REQUSET);
			break;
		case R.id.recharge_btn:
			if (isAgree) {
				Intent intent = new Intent(SLWCardActivity.this,
						RechargeActivity.class);
				startActivity(intent);
			} else {
				Toast toast = Toast.makeText(context, "您还未同意私乐味卡消费协议",
						Toast.LENGTH_SHORT);
				toast.show();
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUSET:
			if (resultCode == RESULT_OK) {
				// Checking the box also fires onCheckedChanged, which sets isAgree as well.
				slwCardDescView.setChecked(true);
				isAgree = true;
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			isAgree = true;
		} else {
			isAgree = false;
		}

	}

	/*
	 * 获取小数点后2位小数
	 */
	public String getMoneyNumber(double number) {
		// Groups thousands with commas and keeps at most two decimals, dropping trailing zeros:
		// 600.0 gives 600 and 1234.5 gives 1,234.5; further digits are rounded half-even.
		NumberFormat nf = new DecimalFormat("###,###.##");
		return nf.format(number);
	}

}
