/*
 * Binds Coupon items to rows showing an image, a title and content, and reuses rows through a
 * ViewHolder tag. The ticket button dials the coupon's memo2 value. Tapping a row logs a LOOK
 * event and opens ProcessDetailActivity with the Coupon in a Bundle.
 */
package net.quanotec.app.six.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.ProcessDetailActivity;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Coupon;
import net.quanotec.app.six.entity.UserCoupon;
import net.quanotec.app.six.utils.DisplayUtil;
import net.quanotec.app.six.utils.Options;
import net.quanotec.app.six.utils.SystemUtils;
import net.quanotec.utils.exception.HttpException;

/**
 * 流程适配器
 * 1、查看详情
 * 2、联系领取优惠券<br>
 * Adapter for Coupon items: a tap opens details, and the ticket button dials the coupon's memo2
 * value.
 * */
public class ListProcessAdapter extends MyBaseAdapter {
	
	public ListProcessAdapter(Context context, List<Coupon> data) {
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
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder = null;
		// A new row stores its child views in a holder set as the tag. A recycled row reads it
		// back, so every view must be rebound below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_process_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_process_img);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_process_name);
			mHolder.mTvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			mHolder.mTvTicket = (TextView) convertView.findViewById(R.id.tv_get_ticket);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The cast assumes the list holds only Coupon objects.
		final Coupon coupon = (Coupon) get(position);
		//图片
		mImageLoader.displayImage(coupon.getUrl(), mHolder.mIvImage, Options.getCircleOptions(DisplayUtil.dip2px(mContext, 42)));
		//名字
		mHolder.mTvTitle.setText(coupon.getTitle());
		//介绍
		mHolder.mTvIntro.setText(coupon.getContent());
		
		
		//打电话
		mHolder.mTvTicket.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is rebuilt on every bind, so a recycled row dials for the coupon it
				// now shows.
				SystemUtils.call(mContext, coupon.getMemo2());
			}
		});
		
		//详情
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event carries the type, the current user id and the coupon id as strings.
				// Constants.CACHES.USER must be non-null.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", Coupon.class.getSimpleName());
				map.put("userId", String.valueOf(Constants.CACHES.USER.getId()));
				map.put("couponId", String.valueOf(coupon.getId()));
				MobclickAgent.onEvent(mContext, "LOOK", map);

				Bundle bundle = new Bundle();
				// The Coupon is passed as a Serializable under its simple class name.
				bundle.putSerializable(Coupon.class.getSimpleName(), coupon);
				intent(ProcessDetailActivity.class, bundle);
			}
		});
		return convertView;
	} 
	
	
	/**
	 * 领取优惠券
	 * */
	private void getTicket(final Coupon coupon) {
		showLoad(getString(R.string.get_ticketing));
		API<String> api = new API<String>(mContext) {
			@Override
			public void success(String result) {
				RunOnUiThread(new Runnable() {
					@Override
					public void run() {
						ListProcessAdapter.this.showText(getString(R.string.get_ticket_success));
						loadDismiss();
						UserCoupon userCoupon = new UserCoupon();
						userCoupon.setUser(coupon.getId());
						Constants.CACHES.MY_COUPON_MAP.put(coupon.getId(), userCoupon);
						notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public void failure(HttpException e, String msg) {
				loadDismiss();
			}
		};
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", Constants.CACHES.USER.getId());
		map.put("couponId", coupon.getId());
		api.request("AddUserCoupon", UserCoupon.class.getSimpleName(), 0, map, String.class);
	}
	
	
	/**
	 * Caches the row's child views so that findViewById runs once per inflated row.
	 */
	private class ViewHolder{
		ImageView mIvImage ;
		TextView mTvTitle;
		TextView mTvIntro;
		TextView mTvTicket;
	}

}
