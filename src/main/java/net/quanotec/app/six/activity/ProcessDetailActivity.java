/*
 * Shows one coupon from the launching intent: its image, title, content and the memo2 contact
 * line. Setting the layout runs BaseActivity's hooks, which add the back button and fill the
 * views.
 */
package net.quanotec.app.six.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.quanotec.app.six.R;
import net.quanotec.app.six.entity.Coupon;
import net.quanotec.app.six.utils.Options;

/**
 * 优惠详情: the coupon passed under Coupon's simple name.
 */
public class ProcessDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_detail);
	}

	@Override
	public void initView() {
		showBack();
	}

	@Override
	public void initDatas() {
		setTitle(R.string.detail);
		// Read under Coupon's simple name; without that extra the views keep what the layout
		// defines.
		Coupon coupon = (Coupon) getIntent().getSerializableExtra(Coupon.class.getSimpleName());
		if (coupon != null) {
			mImageLoader.displayImage(coupon.getUrl(), (ImageView) findViewById(R.id.iv_image),
					Options.getListOptions());
			((TextView) findViewById(R.id.tv_process_name)).setText(coupon.getTitle());
			((TextView) findViewById(R.id.tv_intro)).setText(coupon.getContent());
			((TextView) findViewById(R.id.tv_contact)).setText(coupon.getMemo2());
		}
	}

	@Override
	public void initListener() {
	}
}
