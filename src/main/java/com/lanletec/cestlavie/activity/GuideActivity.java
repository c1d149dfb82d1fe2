/*
 * Shows the guide pages one at a time and moves to the next on any tap of the guide layout. The
 * page number index is the screen's only state and only grows. A tap past the last page opens
 * MainAvtivity without a transition animation and finishes the guide, so Back does not return to
 * it.
 */
package com.lanletec.cestlavie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletec.cestlavie.R;

import totem.app.BaseActivity;

/**
 * 首次启动引导页：点击一页换下一页，最后一页之后进入主页（主页记下 first_go）。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * IMAGES and TEXTS are parallel, so entry i of each belongs to page i and both must keep the
	 * same length. IMAGES.length alone decides where the guide ends.
	 */
	private static final int[] IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private static final int[] TEXTS = { R.string.guide_page1, R.string.guide_page2, R.string.guide_page3 };

	private ImageView guideImage;
	private TextView guideText;
	private TextView guideHint;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		guideImage = (ImageView) findView(R.id.guide_image);
		guideText = (TextView) findView(R.id.guide_text);
		guideHint = (TextView) findView(R.id.guide_hint);
		findView(R.id.guide_layout).setOnClickListener(this);
		showPage();
	}

	private void showPage() {
		guideImage.setImageResource(IMAGES[index]);
		guideText.setText(TEXTS[index]);
		// Only the last page (index 2 of 3) shows the start hint; the earlier pages show the next
		// hint.
		guideHint.setText(index == IMAGES.length - 1 ? R.string.guide_start : R.string.guide_next);
	}

	@Override
	public void onClick(View v) {
		// The index grows before the check. The tap on page 3 makes it 3, which equals the length
		// and leaves the guide.
		index++;
		if (index < IMAGES.length) {
			showPage();
		} else {
			Intent intent = new Intent(this, MainAvtivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
		}
	}
}
