/*
 * Logs a user in by phone number and password. A tap on the login button checks the input in a
 * fixed order (empty phone, malformed phone, empty password) and shows a toast for the first
 * problem found; only valid input reaches the API. On success the user is saved through
 * SharedPreUtil and put in Constants.CACHES.USER, then the main screen opens and this one closes.
 */
package net.quanotec.app.six.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import net.quanotec.app.six.R;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.SharedPreUtil;
import net.quanotec.app.six.utils.VerifyUtils;
import net.quanotec.utils.exception.HttpException;

/**
 * 登录<br>
 * The logged-in user is saved under User's simple name and cached, then the main screen opens.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	private EditText mEtPhone;
	private EditText mEtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initView() {
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPassword = (EditText) findViewById(R.id.et_password);
	}

	@Override
	public void initDatas() {
		setTitle(R.string.login);
	}

	@Override
	public void initListener() {
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		}
	}

	private void login() {
		// The phone number is trimmed but the password is not, so spaces in a password count.
		String tel = mEtPhone.getText().toString().trim();
		String password = mEtPassword.getText().toString();
		if (VerifyUtils.isEmpty(tel)) {
			showText(R.string.please_input_mobile);
		} else if (!VerifyUtils.isMobileNo(tel)) {
			showText(R.string.please_input_right_mobile);
		} else if (VerifyUtils.isEmpty(password)) {
			showText(R.string.please_input_password);
		} else {
			API<User> api = new API<User>(mContext) {
				@Override
				public void success(User user) {
					// Saved under User's simple name, the key that any code restoring the login
					// must use.
					SharedPreUtil.getInstance().put(User.class.getSimpleName(), user);
					Constants.CACHES.USER = user;
					startActivity(new Intent(mContext, MainActivity.class));
					finish();
				}

				// The failure callback is empty, so the screen stays as it is with the entered
				// values.
				@Override
				public void failure(HttpException e, String msg) {
				}
			};
			RequestParams params = new RequestParams();
			params.put(Constants.PARAM.TEL, tel);
			params.put(Constants.PARAM.PASSWORD, password);
			api.post(Constants.ACTION.LOGIN, User.class.getSimpleName(), params, User.class);
		}
	}
}
