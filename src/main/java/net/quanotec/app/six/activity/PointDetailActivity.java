/*
 * Shows one opinion article passed as a Serializable extra: a header image, title, source and
 * formatted time, plus the body twice, as HTML in a TextView and inside a styled WebView. Images
 * in the TextView body come through an ImageGetter bound to mListner. Each time an image finishes
 * loading, the body is rebuilt from the HTML with that same getter. Without the extra, the views
 * stay empty and no WebView content is loaded.
 */
package net.quanotec.app.six.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Opinion;
import net.quanotec.app.six.utils.DateUtil;
import net.quanotec.app.six.utils.ImageGetter;
import net.quanotec.app.six.utils.ImageLoaderUtil;
import net.quanotec.app.six.utils.Options;
import net.quanotec.app.six.utils.Regex;

public class PointDetailActivity extends BaseActivity implements
	OnClickListener {

    private Opinion mOpinion;
    private ImageView mIvIcon;
    private TextView mTvPointTitle, mTvFrom, mTvDate, mTvContent;
    private WebView mWvContent;
    private ImageGetter mGetter;

    /**
     * Listener handed to the ImageGetter in initDatas. It reads mOpinion, which is set right after
     * the getter is made and before any HTML parse uses the getter.
     */
    ImageLoaderUtil.OnImageLoaderListner mListner = new ImageLoaderUtil.OnImageLoaderListner() {

	@Override
	public void onLoading() {
	}

	@Override
	public void onLoadFailure(String imageUri, View view, FailReason failReason) {
	    // Failures are only logged, and the body keeps whatever it last rendered.
	    Log.d(mTag, "0" + failReason.toString());
	}

	@Override
	public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
	    // The whole body is rebuilt for each finished image, so with three images the text is
	    // built three more times after the first render.
	    mTvContent.setText(Html.fromHtml(mOpinion.getContent(), mGetter,
		    null));
	    Log.d(mTag, "0" + mOpinion.getContent());
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The layout is set only when the login check passes.
	if (Constants.CACHES.checkLogin(this)) {
	    setContentView(R.layout.activity_point_detail);
	}
    }

    @Override
    public void initView() {
	mIvIcon = (ImageView) findViewById(R.id.iv_image);
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, (int) (mScreenWidth * Constants.IMAGE_X_Y));
	mIvIcon.setLayoutParams(params);
	mTvPointTitle = (TextView) findViewById(R.id.tv_point_title);
	mTvFrom = (TextView) findViewById(R.id.tv_from);
	mTvDate = (TextView) findViewById(R.id.tv_date);
	mTvContent = (TextView) findViewById(R.id.tv_detail);
	mWvContent = (WebView) findViewById(R.id.wv_detail);
	mIvLeft.setImageResource(R.drawable.back);
	mIvLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void initDatas() {
	// The getter must exist before the first Html.fromHtml call below.
	mGetter = new ImageGetter(mContext, mListner);
	mOpinion = (Opinion) getIntent().getSerializableExtra(
		Opinion.class.getSimpleName());
	// Without an opinion nothing is filled in and showWebView is skipped, since it reads the
	// content.
	if (mOpinion != null) {
	    mImageLoader.displayImage(mOpinion.getUrl(), mIvIcon,
		    Options.getListOptions());
	    mTvPointTitle.setText(mOpinion.getTitle());
	    mTvFrom.setText(mOpinion.getSource());
	    // The time is shown as month-day, two spaces, then hour:minute.
	    mTvDate.setText(DateUtil.format(mOpinion.getTime(), "MM-dd  HH:mm"));
	    mTvContent.setText(Html.fromHtml(mOpinion.getContent(), mGetter,
		    null));
	    // Log prefix 1 marks the first render; prefix 0 in the listener marks re-renders and
	    // failures.
	    Log.d(mTag, "1" + mOpinion.getContent());
	    showWebView();
	}
    }

    @Override
    public void initListener() {
	mIvLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_left:
	    finish();
	    break;
	}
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
	String userDetail = "" + mOpinion.getContent();

	// Every inline image style in the body is replaced by the shared IMG_STYLE. Height fragments
	// are then found in this rewritten text and removed, so images carry the shared style and no
	// fixed height.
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
	// The shared HTMLCSS header is placed before the body; with a null base URL, relative links
	// have no page address to resolve against.
	mWvContent.loadDataWithBaseURL(null,
		Constants.HTMLCSS
			+ userDetail, "text/html", "utf-8", null);
    }
}
