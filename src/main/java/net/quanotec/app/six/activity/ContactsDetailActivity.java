/*
 * Shows a contact's profile: avatar, name, jobs and summary, with the summary both as styled text
 * and inside a WebView, plus actions to call, follow and chat. The user arrives as a JSON string
 * extra keyed by the User class's simple name. When that yields null, the userId extra is used to
 * fetch the user from the Detail endpoint, and initDatas runs again with the result. Follow state
 * is read from and written to Constants.CACHES.MY_USER_MAP, keyed by user id.
 * Constants.CACHES.USER is compared with the shown user to hide actions aimed at oneself.
 */
package net.quanotec.app.six.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.utils.UserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.six.R;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Follow;
import net.quanotec.app.six.entity.User;
import net.quanotec.app.six.utils.JsonDecoder;
import net.quanotec.app.six.utils.Regex;
import net.quanotec.app.six.utils.SystemUtils;
import net.quanotec.utils.exception.HttpException;

public class ContactsDetailActivity extends BaseActivity implements
	OnClickListener {

    private User mUser;
    private ImageView mIvIcon, mIvCall;
    private TextView mTvName, mTvPositions, mTvContent, mTvAttention;
    private WebView mWvContent;
    /**
     * Id used to fetch the user when the JSON extra gives nothing; it defaults to 0 when the extra
     * is absent.
     */
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	String user = getIntent().getStringExtra(User.class.getSimpleName());
	mUser = (User) JsonDecoder.jsonToObject(user, User.class);
	mUserId = getIntent().getIntExtra("userId", 0);
	// The layout is set only when the login check passes.
	if (Constants.CACHES.checkLogin(this)) {
	    setContentView(R.layout.activity_contacts_detail);
	}
    }

    @Override
    public void initView() {
	mIvIcon = (ImageView) findViewById(R.id.iv_icon);
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * Constants.IMAGE_X_Y));
	mIvIcon.setLayoutParams(params);
	mIvCall = (ImageView) findViewById(R.id.iv_call);
	mTvName = (TextView) findViewById(R.id.tv_name);
	mTvPositions = (TextView) findViewById(R.id.tv_intro);
	mTvContent = (TextView) findViewById(R.id.tv_detail);
	mTvAttention = (TextView) findViewById(R.id.tv_attention);

	mWvContent = (WebView) findViewById(R.id.wv_detail);

	mIvLeft.setImageResource(R.drawable.back);
	mIvLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void initDatas() {
	// On the loading path initDatas runs twice: first with mUser null, which starts loadUser, then
	// again from its success callback.
	if (mUser != null) {
	    UserUtils.setUserAvatar(this, mUser.getUsername(), mIvIcon);
	    mTvName.setText(mUser.getName());
	    mTvPositions.setText(mUser.getJobs());
	    mTvContent.setText(Html.fromHtml(mUser.getSummary()));
	    // An entry in the follow cache means this user is already followed, so the button shows
	    // the followed text and is disabled.
	    if (Constants.CACHES.MY_USER_MAP.get(mUser.getId()) != null) {
		mTvAttention.setText(R.string.attentioned);
		mTvAttention.setEnabled(false);
	    }
	    // On one's own profile the follow button is hidden.
	    if (mUser.getId() == Constants.CACHES.USER.getId()) {
		mTvAttention.setVisibility(View.GONE);
	    }
	    showWebView();
	} else {
	    loadUser();
	}
    }

    @Override
    public void initListener() {
	mIvLeft.setOnClickListener(this);
	mIvCall.setOnClickListener(this);
	mTvAttention.setOnClickListener(this);
	findViewById(R.id.tv_detail_name).setOnClickListener(this);

    }

    /**
     * Sends AddFollow with the logged-in id as userId and this user's id as followId; the button
     * and the cache change only after success.
     */
    private void attention() {
	if (mUser != null) {
	    API<String> api = new API<String>(mContext) {
		@Override
		public void success(String result) {
		    // The result is handled on the UI thread because it changes views.
		    runOnUiThread(new Runnable() {

			@Override
			public void run() {
			    showText(R.string.attention_success);
			    mTvAttention.setText(R.string.attentioned);
			    mTvAttention.setEnabled(false);
			    Follow follow = new Follow();
			    follow.setFollow(mUser.getId());
			    // Keeping the cache in step means reopening this profile shows it as followed,
			    // through the check in initDatas, without a new request.
			    Constants.CACHES.MY_USER_MAP.put(mUser.getId(),
				    follow);

			}
		    });
		}

		@Override
		public void failure(HttpException exception, String message) {

		}
	    };
	    Map<String, Object> params = new HashMap<String, Object>();
	    params.put("userId", Constants.CACHES.USER.getId());
	    params.put("followId", mUser.getId());
	    api.request("AddFollow", Follow.class.getSimpleName(),
		    0, params, String.class);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_left:
	    finish();
	    break;
	case R.id.iv_call:
	    if (mUser != null) {
		// A telStatus of 0 dials the contact's own number; any other value dials the fixed default
		// number.
		if (mUser.getTelStatus() == 0) {
		    SystemUtils.call(mContext, mUser.getTel());
		} else {
		    SystemUtils.call(mContext, Constants.DEFAULT_TEL);
		}

	    }
	    break;
	case R.id.tv_attention:
	    attention();
	    break;
	case R.id.tv_detail_name:
	    // Chatting with oneself is refused with a message.
	    if (mUser.getId() == Constants.CACHES.USER.getId()) {
		showText(R.string.connt_chat_self);
	    } else {
		// 进入与相应用户的聊天界面
		startActivity(new Intent(mContext, ChatActivity.class).putExtra(
			"userId", mUser.getUsername()));
	    }
	}
    }

    private void loadUser() {
	API<User> api = new API<User>(mContext) {
	    @Override
	    public void success(User user) {
		// Storing the fetched user makes the second initDatas call take the display branch.
		mUser = user;
		initDatas();
	    }

	    @Override
	    public void failure(HttpException exception, String message) {

	    }
	};
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("id", mUserId);
	api.request("Detail", User.class.getSimpleName(), 0,
		params, User.class);
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void showWebView() {
	String curPath = null;
	// 获取WebSettings对象，用于配置WebView的属性
	mWvContent.getSettings().setLayoutAlgorithm(
		WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	// 关闭JavaScript，只显示内容
	mWvContent.getSettings().setJavaScriptEnabled(Boolean.FALSE);
	// 触摸可编辑
	mWvContent.setFocusableInTouchMode(Boolean.TRUE);
	// 设置WebView的背景颜色
	mWvContent.setBackgroundColor(getResources().getColor(R.color.app_bg));
	// 设置支持JS功能的WebChromeClient
	mWvContent.setWebChromeClient(new WebChromeClient());
	mWvContent.setVisibility(View.VISIBLE);
	// A private app directory named database holds the geolocation database.
	curPath = this.mContext.getApplicationContext()
		.getDir("database", Context.MODE_PRIVATE).getPath();
	WebSettings webSettings = mWvContent.getSettings();
	webSettings.setDatabaseEnabled(true);
	webSettings.setGeolocationEnabled(true);
	// 设置定位的数据库路径
	webSettings.setGeolocationDatabasePath(curPath);
	webSettings.setDomStorageEnabled(true);
	// 设置将网页伸缩至整个网页内容全部显示在屏幕之内
	webSettings.setUseWideViewPort(false);
	webSettings.setLoadWithOverviewMode(true);
	// 显示或隐藏WebView的内置缩放工具
	webSettings.setBuiltInZoomControls(false);
	// 设置支持缩放
	webSettings.setSupportZoom(false);
	webSettings.setDisplayZoomControls(false);
	// 设置支持或用Flash
	webSettings.setPluginState(WebSettings.PluginState.ON);
	// 获得内容
	String userDetail = "" + mUser.getSummary();

	// Every inline image style found in the summary is replaced by the shared IMG_STYLE. Height
	// fragments are then searched for in this rewritten text and removed, so images carry the
	// shared style and no fixed height.
	List<String> list = Regex.getImageStyles(userDetail);
	for (String imageStyle : list) {
	    userDetail = userDetail.replace(imageStyle,
		    Constants.IMG_STYLE);
	}

	List<String> imageHeight = Regex.getImageHeight(userDetail);
	for (String height : imageHeight) {
	    userDetail = userDetail.replace(height, "");
	}

	// 跳转显示的页面，不在挑战到模拟器中
	mWvContent.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Links open inside this same WebView; returning true reports that the URL was handled
		// here.
		view.loadUrl(url);
		return true;
	    }
	});
	// The shared HTMLCSS header is placed before the content; with a null base URL, relative links
	// have no page address to resolve against.
	mWvContent.loadDataWithBaseURL(null,
		Constants.HTMLCSS
			+ userDetail, "text/html", "utf-8", null);
    }
}
