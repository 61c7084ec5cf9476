/*
 * Binds Active items to list rows showing an image, title, date, address and price, plus an apply
 * button. Inflated rows are reused through a ViewHolder tag. Applied state comes from
 * Constants.CACHES.MY_ACTIVE_MAP, keyed by active id. apply sends an AddUserActive request and, on
 * success, puts an entry in that map and notifies, so the next bind shows the button disabled.
 * Tapping a row logs a LOOK event and opens ActiveDetailActivity with the Active in a Bundle.
 */
package net.quanotec.app.six.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.six.NoUnderlineSpan;
import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.ActiveDetailActivity;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Active;
import net.quanotec.app.six.entity.UserActive;
import net.quanotec.app.six.utils.DateUtil;
import net.quanotec.app.six.utils.DisplayUtil;
import net.quanotec.app.six.utils.Options;
import net.quanotec.app.six.utils.SystemUtils;
import net.quanotec.utils.exception.HttpException;

/**
 * 活动适配器<br>
 * 1、申请活动<br>
 * Adapter for Active items, each with a button to apply for that activity.
 * */
public class ListActiveAdapter extends MyBaseAdapter {

	public ListActiveAdapter(Context context, List<Active> data) {
		super(context, data);
	}
	
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * InflateParams is suppressed because rows are inflated with a null parent.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder = null;
		// A null convertView means a new row: inflate it and store the child views in a holder set
		// as the tag. A recycled row reads the holder back, so every field below must be reset on
		// each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_active_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_active_img);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_active_name);
			mHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
			mHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			mHolder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			mHolder.mTvApply = (TextView) convertView.findViewById(R.id.tv_apply);
			mHolder.mTvTicket = (TextView) convertView.findViewById(R.id.tv_get_ticket);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// final because the listeners below capture this item.
		final Active active = (Active) mData.get(position);
		//图片
		mImageLoader.displayImage(active.getUrl(), mHolder.mIvImage, Options.getCircleOptions(DisplayUtil.dip2px(mContext, 42)));
		//名字
		mHolder.mTvTitle.setText(active.getTitle());
		//时间
		Log.d("tag", active.getTime() + "");
		// The time is formatted as yyyy.MM.dd and put into the active_date template. Address and
		// price go through their own templates the same way.
		mHolder.mTvDate.setText(String.format(getString(R.string.active_date), DateUtil.format(active.getTime(),"yyyy.MM.dd")));
		//地点
		mHolder.mTvAddress.setText(String.format(getString(R.string.active_address), active.getAddress()));
		//价格
		mHolder.mTvPrice.setText(String.format(getString(R.string.active_price), active.getPrice()));
		/*去掉价格文本的下划线*/
		NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan(); 
		// The span is set only when the TextView's text is Spannable, and it covers the whole text
		// from 0 to its length. Otherwise the text is left as it is.
		if (mHolder.mTvPrice.getText() instanceof Spannable) {
			Spannable s = (Spannable) mHolder.mTvPrice.getText();
			s.setSpan(mNoUnderlineSpan, 0,
					 s.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		//申请
		mHolder.mTvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener is attached on each bind, so a recycled row always applies for
				// the Active it now shows.
				apply(active);
			}
		});
		
		//已经申请
		if (Constants.CACHES.MY_ACTIVE_MAP.get(active.getId()) != null) {
			// An entry for this id means the user has already applied. The else branch resets both
			// the enabled state and the text, because a recycled row may carry the disabled state
			// from another item.
			mHolder.mTvApply.setEnabled(false);
			mHolder.mTvApply.setText(R.string.applyed);
		}else {
			mHolder.mTvApply.setEnabled(true);
			mHolder.mTvApply.setText(R.string.want_apply);
		}
		//item点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event carries the type, the current user id and the active id as strings.
				// Constants.CACHES.USER must be non-null here.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", Active.class.getSimpleName());
				map.put("userId", String.valueOf(Constants.CACHES.USER.getId()));
				map.put("activeId", String.valueOf(active.getId()));
				MobclickAgent.onEvent(mContext, "LOOK", map);

				Bundle bundle = new Bundle();
				bundle.putSerializable(Active.class.getSimpleName(), active);
				intent(ActiveDetailActivity.class, bundle);
			}
		});
		
		//打电话
		mHolder.mTvTicket.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemUtils.call(mContext, active.getPrice());
			}
		});
		return convertView;
	}
	
	
	/**
	 * 申请
	 * @param active
	 */
	private void apply(final Active active) {
		// The loader shown here is dismissed on both success and failure.
		showLoad(getString(R.string.applying));
		API<String> api = new API<String>(mContext) {
			@Override
			public void success(String result) {
				// Handling is posted through RunOnUiThread because it touches views and the
				// adapter.
				RunOnUiThread(new Runnable() {
					@Override
					public void run() {
						ListActiveAdapter.this.showText(getString(R.string.apply_success));
						loadDismiss();
						UserActive userActive = new UserActive();
						userActive.setActive(active.getId());
						// Recording the id locally lets the rebind show the button as applied
						// without reloading from the server.
						Constants.CACHES.MY_ACTIVE_MAP.put(active.getId(), userActive);
						notifyDataSetChanged();
					}
				});
			}
			@Override
			public void failure(HttpException e, String msg) {
				// On failure only the loader is dismissed. The map is unchanged, so the button
				// stays enabled for a retry.
				loadDismiss();
			}
		};
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", Constants.CACHES.USER.getId());
		map.put("activeId", active.getId());
		api.request("AddUserActive", UserActive.class.getSimpleName(), 0, map, String.class);
	}
	
	
	/**
	 * Caches the row's child views so that findViewById runs once per inflated row.
	 */
	private class ViewHolder{
		ImageView mIvImage ;
		TextView mTvTitle;
		TextView mTvDate;
		TextView mTvAddress;
		TextView mTvPrice;
		TextView mTvApply;
		TextView mTvTicket;
	}

}
