/*
 * Shows the payment agreement in a window smaller than the screen. The close image finishes
 * without setting a result, so the caller gets the default RESULT_CANCELED, while the agree button
 * finishes with RESULT_OK.
 */
package com.lanletec.cestlavie.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.utils.CommonUtils;

import totem.app.BaseActivity;

public class PayAgreementActivity extends BaseActivity {
	private TextView xieyi_content;
	private ImageView close_right_img;
	private Button agree_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payagreement_layout);

		// Integer math truncates: a 1080x1920 screen gives a 1058 by 1728 pixel window.
		getWindow().setLayout(
				CommonUtils.getScreentWidth(context) * 98 / 100,
				CommonUtils.getScreenHeight(context) * 90 / 100);

		xieyi_content = (TextView) findViewById(R.id.xieyi_content);
		
		close_right_img = (ImageView) findViewById(R.id.close_right_img);
		close_right_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		agree_btn = (Button) findViewById(R.id.agree_btn);
		agree_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
}
