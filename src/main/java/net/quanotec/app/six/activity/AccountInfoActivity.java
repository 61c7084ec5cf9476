/*
 * Shows the logged-in user's profile from Constants.CACHES.USER: avatar, name, jobs, phone and
 * area. The layout is set only when checkLogin passes, and BaseActivity.setContentView then runs
 * initView, initDatas and initListener in that order, so the back button and the fields are filled
 * right after the layout exists.
 */
package net.quanotec.app.six.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.quanotec.app.six.R;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.DisplayUtil;
import net.quanotec.app.six.utils.Options;

/**
 * 个人信息: the logged-in user's avatar, name, jobs, phone and area.
 */
public class AccountInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkLogin returns false no layout is set, so none of the init hooks run and no
		// view is looked up.
		if (Constants.CACHES.checkLogin(this)) {
			setContentView(R.layout.activity_account_info);
		}
	}

	@Override
	public void initView() {
		showBack();
	}

	@Override
	public void initDatas() {
		setTitle(R.string.account_info);
		User user = Constants.CACHES.USER;
		// The 40 dp radius is converted to pixels first; at a density of 2.0 that is (int)(40 * 2
		// + 0.5) = 80.
		mImageLoader.displayImage(user.getAvatar(), (ImageView) findViewById(R.id.iv_avatar),
				Options.getCircleOptions(DisplayUtil.dip2px(mContext, 40)));
		((TextView) findViewById(R.id.tv_name)).setText(user.getName());
		((TextView) findViewById(R.id.tv_intro)).setText(user.getJobs());
		((TextView) findViewById(R.id.tv_tel)).setText(user.getTel());
		((TextView) findViewById(R.id.tv_area)).setText(user.getArea());
	}

	@Override
	public void initListener() {
	}
}
