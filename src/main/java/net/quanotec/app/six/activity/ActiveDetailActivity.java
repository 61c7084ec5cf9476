/*
 * Shows one activity taken from the launching intent: its image, title, time, address and price.
 * Setting the layout in onCreate makes BaseActivity run initView, initDatas and initListener in
 * turn, which add the back button and fill the views.
 */
package net.quanotec.app.six.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.quanotec.app.six.R;
import net.quanotec.app.six.entity.Active;
import net.quanotec.app.six.utils.DateUtil;
import net.quanotec.app.six.utils.Options;

/**
 * 活动详情: the activity passed under Active's simple name.
 */
public class ActiveDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_detail);
	}

	@Override
	public void initView() {
		showBack();
	}

	@Override
	public void initDatas() {
		setTitle(R.string.detail);
		// The extra key is Active's simple name, so the sender must put the object under that same
		// key; a missing extra gives null.
		Active active = (Active) getIntent().getSerializableExtra(Active.class.getSimpleName());
		// Without an activity in the intent the screen keeps only its title and back button.
		if (active != null) {
			// A null time formats to an empty string through DateUtil.format.
			mImageLoader.displayImage(active.getUrl(), (ImageView) findViewById(R.id.iv_image),
					Options.getListOptions());
			((TextView) findViewById(R.id.tv_active_name)).setText(active.getTitle());
			((TextView) findViewById(R.id.tv_date)).setText(getString(R.string.active_date,
					DateUtil.format(active.getTime(), "yyyy.MM.dd HH:mm")));
			((TextView) findViewById(R.id.tv_address)).setText(getString(R.string.active_address,
					active.getAddress()));
			((TextView) findViewById(R.id.tv_price)).setText(getString(R.string.active_price,
					active.getPrice()));
		}
	}

	@Override
	public void initListener() {
	}
}
