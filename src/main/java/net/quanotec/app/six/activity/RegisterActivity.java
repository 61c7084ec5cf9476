package net.quanotec.app.six.activity;

import android.os.Bundle;

import net.quanotec.app.six.R;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.fragment.RegisterFirstFragment;
import net.quanotec.app.six.fragment.RegisterSecondFragment;

/**
 * 注册<br>
 * Step 1 checks the phone by a code, step 2 takes the rest. Step 2's industry spinner shows the
 * categories, so they are loaded here when nothing has loaded them yet.
 */
public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initView() {
		showBack();
	}

	@Override
	public void initDatas() {
		setTitle(R.string.register);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_content, new RegisterFirstFragment()).commit();
		if (Constants.CACHES.CATEGORY_LIST.isEmpty()) {
			loadCategories(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	@Override
	public void initListener() {
	}

	/**
	 * 下一步
	 */
	public void next() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, new RegisterSecondFragment())
				.addToBackStack(null).commit();
	}

	/**
	 * 返回第一步
	 */
	public void back() {
		getSupportFragmentManager().popBackStack();
	}
}
