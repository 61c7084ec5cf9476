/*
 * First registration step: asks the server for a verification code for a phone number, then checks
 * the code the user types against it. getCode validates the number, sends a "Verify" request, and
 * keeps the returned code in Constants.CACHES.CODE. next compares the typed code with that cached
 * value, stores the phone in Constants.CACHES.PHONE for the second step, and tells the
 * RegisterActivity parent to move on. A code must have been received first, because a null cached
 * code is rejected as wrong.
 */
package net.quanotec.app.six.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.RegisterActivity;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.utils.VerifyUtils;
import net.quanotec.utils.exception.HttpException;

/**
 * 注册第一步
 * 
 */
public class RegisterFirstFragment extends BaseFragment implements
		View.OnClickListener {
	/** 下一步 */
	private TextView mTvNext;
	/** 获取验证码 */
	private TextView mTvGetCode;
	/** 手机号码 */
	private EditText mEtPhone;
	/** 验证码 */
	private EditText mEtCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reg_first, null);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void initView() {
		mTvNext = (TextView) findViewById(R.id.tv_next);
		mTvGetCode = (TextView) findViewById(R.id.tv_get_code);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCode = (EditText) findViewById(R.id.et_code);
	}

	@Override
	public void initDatas() {
	}

	@Override
	public void initListener() {
		mTvNext.setOnClickListener(this);
		mTvGetCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			getCode();
			break;
		case R.id.tv_next:
			next();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		String tel = mEtPhone.getText().toString().trim();
		// The empty check comes before the format check, so a blank field gets the "please input"
		// message and not the "wrong format" message.
		if (VerifyUtils.isEmpty(tel)) {
			showText(getString(R.string.please_input_mobile));
		} else if (!VerifyUtils.isMobileNo(tel)) {
			showText(getString(R.string.please_input_right_mobile));
		} else {
			API<String> api = new API<String>(mContext) {

				@Override
				public void failure(HttpException e, String msg) {
				}

				@Override
				public void success(String code) {
					showText(R.string.code_is_send_to_your_tel);
					// The code is checked only on the device: next compares the typed text with
					// this cached value.
					Constants.CACHES.CODE = code;
				}
			};
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tel", tel);
			// The only parameter sent is the phone number; the response body is read as the plain
			// code string.
			api.request("Verify", null, 0, params, String.class);
		}
	}

	/**
	 * 下一步
	 */
	private void next() {
		String phone = mEtPhone.getText().toString().trim();
		String code = mEtCode.getText().toString().trim();
		// The checks run in order and only the first failure is shown: empty phone, then empty
		// code, then phone format, then a code that is missing or does not match.
		if (VerifyUtils.isEmpty(phone)) {
			showText(getString(R.string.please_input_mobile));
		} else if (VerifyUtils.isEmpty(code)) {
			showText(getString(R.string.please_input_code));
		} else if (!VerifyUtils.isMobileNo(phone)) {
			showText(getString(R.string.please_input_right_mobile));
		} else if (Constants.CACHES.CODE == null
				|| !Constants.CACHES.CODE.equals(code)) {
			showText(getString(R.string.wrong_code));
		} else {
			// The phone is cached so the second step can send it as "tel". The host activity must
			// be a RegisterActivity, or the cast on the next line fails.
			Constants.CACHES.PHONE = phone;
			((RegisterActivity) mParent).next();
		}
	}
}
