/*
 * Second registration step: collects password, name, company, job, industry, phone-visibility
 * choice, avatar and province/city/area, then posts them as a "Register" request. The avatar is
 * read from the path in Constants.IMAGE_PATH once AvatarPopup reports picDone. The region comes
 * back from ChooseCityActivity through onActivityResult as three codes. register validates every
 * field, turns the image file into a Base64 JPEG, and adds the phone that the first step cached in
 * Constants.CACHES.PHONE. onDestroy clears IMAGE_PATH so the next registration starts without an
 * avatar.
 */
package net.quanotec.app.six.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.BaseActivity;
import net.quanotec.app.six.activity.ChooseCityActivity;
import net.quanotec.app.six.activity.RegisterActivity;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Category;
import net.quanotec.app.six.entity.City;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.DisplayUtil;
import net.quanotec.app.six.utils.Options;
import net.quanotec.app.six.utils.VerifyUtils;
import net.quanotec.app.six.view.AvatarPopup;
import net.quanotec.utils.exception.HttpException;

/**
 * 注册
 * 
 */
public class RegisterSecondFragment extends BaseFragment implements
		View.OnClickListener {
	/** 头像 */
	private ImageView mIvAvatar;
	/** 取消 */
	private Button mBtnCancel;
	/** 注册按钮 */
	private Button mBtnReg;
	/** 密码输入框 */
	private EditText mEtPass;
	/** 选择头像 */
	private AvatarPopup mAvatarPopup;
	/** 是否公开手机号码 */
	private int publicPhone = 0;
	/** 是否公开手机号码控件 */
	private RadioGroup mRgIfPublicPhone;
	/** 姓名输入框 */
	private EditText mEtName;
	/** 公司输入框 */
	private EditText mEtCompany;
	/** 职位输入框 */
	private EditText mEtPosition;
	/** 城市输入选择框 */
	private TextView mTvCity;
	/** 行业 */
	private Spinner mSpIndustry;
	/** 省 */
	private String mProvince;
	/** 城市 */
	private String mCity;
	/** 地区 */
	private String mArea;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reg_second, null);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void initView() {
		mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mBtnReg = (Button) findViewById(R.id.btn_reg);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mRgIfPublicPhone = (RadioGroup) findViewById(R.id.rg_public_phone);
		mEtPass = (EditText) findViewById(R.id.et_password);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtCompany = (EditText) findViewById(R.id.et_companey);
		mEtPosition = (EditText) findViewById(R.id.et_position);
		mTvCity = (TextView) findViewById(R.id.tv_city);
		mSpIndustry = (Spinner) findViewById(R.id.sp_industry);
		// The industry choices are the cached Category list; register sends the selected item's
		// toString() as the category.
		mSpIndustry.setAdapter(new ArrayAdapter<Category>(mContext,
				android.R.layout.simple_spinner_dropdown_item,
				Constants.CACHES.CATEGORY_LIST));
	}

	@Override
	public void initDatas() {
		// The popup must exist before initListener runs, because initListener sets its done
		// listener.
		mAvatarPopup = new AvatarPopup((BaseActivity) getActivity());
		mAvatarPopup.setFragment(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Every successful result, whatever its request code, is first passed to the avatar
			// popup together with that code. The city result is then handled by the switch below.
			mAvatarPopup.getStartPhotoZoom(requestCode, data);
			break;

		default:
			break;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case ChooseCityActivity.REQUEST_CODE:
				City province = (City) data
						.getSerializableExtra("province");
				City city = (City) data
						.getSerializableExtra("city");
				City area = (City) data
						.getSerializableExtra("area");
				// The three codes are kept for validate and register. The label shows the names
				// joined by hyphens, e.g. "P-C-A".
				mProvince = province.getCode();
				mCity = city.getCode();
				mArea = area.getCode();
				mTvCity.setText(String.format("%s-%s-%s", province.getName(),
						city.getName(), area.getName()));
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void initListener() {
		mBtnReg.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);
		// 设置选择照片完成监听
		mAvatarPopup.setDoneListener(new AvatarPopup.OnPicDoneListener() {

			@Override
			public void picDone() {
				mImageLoader.displayImage("file://" + Constants.IMAGE_PATH,
						mIvAvatar, Options.getCircleOptions(DisplayUtil.dip2px(
								mContext, 40)));
				mAvatarPopup.dismiss();
			}
		});
		mRgIfPublicPhone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rd_yes:
					// "Yes" maps to 0 and "no" to 1. The field also starts at 0, so leaving the
					// choice untouched sends telStatus 0.
					publicPhone = 0;
					break;
				case R.id.rd_no:
					publicPhone = 1;
					break;
				default:
					break;
				}
			}
		});
		mTvCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentForResult(ChooseCityActivity.class, ChooseCityActivity.REQUEST_CODE);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// IMAGE_PATH is static, so clearing it here stops a later registration from reusing this
		// avatar; validate will then ask for one again.
		Constants.IMAGE_PATH = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			mAvatarPopup.show();
			break;
		case R.id.btn_cancel:
			((RegisterActivity) mParent).back();
			break;
		case R.id.btn_reg:
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册方法
	 */
	private void register() {
		String pass = mEtPass.getText().toString();
		String name = mEtName.getText().toString();
		String company = mEtCompany.getText().toString();
		String position = mEtPosition.getText().toString();
		Object obj = mSpIndustry.getSelectedItem();
		// With nothing selected the industry is null, and the "category" parameter is given null.
		String industry = obj == null ? null : obj.toString();
		if (validate(pass, name, company, position, mProvince, mCity, mArea)) {
			Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(
					Constants.IMAGE_PATH).toString());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 keeps the JPEG at full quality before Base64 encoding.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reading the bytes after close() works, because closing a ByteArrayOutputStream has
			// no effect on its buffer.
			byte[] bitmapBytes = baos.toByteArray();
			// Base64.DEFAULT adds line breaks to the encoded text, and those breaks are sent as
			// part of the avatar string.
			byte[] encode = Base64.encode(bitmapBytes, Base64.DEFAULT);
			String base64Bitmap = new String(encode);
			API<String> api = new API<String>(mContext) {

				@Override
				public void failure(HttpException e, String msg) {
					RegisterSecondFragment.this.loadDismiss();
				}

				@Override
				public void success(String result) {
					// On success a message is shown, the loading indicator is hidden and the
					// screen closes. On failure only the indicator is hidden, so the user can edit
					// and try again.
					showText(R.string.register_success);
					RegisterSecondFragment.this.loadDismiss();
					RegisterSecondFragment.this.finish();
				}
			};
			RequestParams params = new RequestParams();
			params.put("avatar", base64Bitmap);
			params.put("tel", Constants.CACHES.PHONE);
			params.put("password", pass);
			params.put("telStatus", String.valueOf(publicPhone));
			params.put("name", name);
			params.put("company", company);
			params.put("job", position);
			params.put("category", industry);
			params.put("provinceCode", mProvince);
			params.put("cityCode", mCity);
			params.put("areaCode", mArea);
			// Every registration is sent with level 1 and the device's JPush registration ID.
			params.put("level", String.valueOf(1));
			params.put("registrationId", JPushInterface.getRegistrationID(mContext));
			api.post("Register", User.class.getSimpleName(), params,
					String.class);
			// The loading indicator is shown right after the request is issued, and both callbacks
			// dismiss it.
			showLoad(getString(R.string.registering));
		}

	}

	/**
	 * 验证
	 * 
	 * @param pass
	 *            密码
	 * @param name
	 *            姓名
	 * @param company
	 *            公司
	 * @param position
	 *            职位
	 * @param province
	 *            省
	 * @param city
	 *            城市
	 * @param area
	 *            地区
	 * @return 是否通过验证
	 */
	private boolean validate(String pass, String name, String company,
			String position, String province, String city, String area) {
		// Every check runs even after one fails, so several messages may be shown in a row; the
		// result is false if any check fails. For example, the 5-character password "abc12" fails
		// the length rule.
		boolean isPass = true;
		if (VerifyUtils.isEmpty(pass)) {
			showText(getString(R.string.please_input_password));
			isPass = false;
		} else if (pass.length() < 6) {
			showText(getString(R.string.password_not_less_six));
			isPass = false;
		}
		if (VerifyUtils.isEmpty(name)) {
			showText(getString(R.string.please_input_name));
			isPass = false;
		}
		if (VerifyUtils.isEmpty(company)) {
			showText(getString(R.string.please_input_company));
			isPass = false;
		}
		if (VerifyUtils.isEmpty(position)) {
			showText(getString(R.string.please_input_position));
			isPass = false;
		}
		Log.d(TAG, Constants.IMAGE_PATH + VerifyUtils.isEmpty(Constants.IMAGE_PATH));
		// The avatar counts as missing until a picture path has been stored in
		// Constants.IMAGE_PATH.
		if (VerifyUtils.isEmpty(Constants.IMAGE_PATH)) {
			showText(getString(R.string.please_input_avatar));
			isPass = false;
		}
		// The three region codes are set only by a ChooseCityActivity result, so they are checked
		// together in one call.
		if (VerifyUtils.isEmpty(province, city, area)) {
			showText(getString(R.string.please_input_city));
			isPass = false;
		}
		return isPass;
	}
}
