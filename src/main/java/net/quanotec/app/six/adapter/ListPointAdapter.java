/*
 * Turns a list of Opinion into rows for a list view. It reads the list and the context held by
 * MyBaseAdapter. Row views are reused through a ViewHolder kept in each view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package net.quanotec.app.six.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.entity.Opinion;
import net.quanotec.app.six.utils.DateUtil;
import net.quanotec.app.six.utils.DisplayUtil;
import net.quanotec.app.six.utils.Options;

/**
 * 观点适配器<br>
 * Rows of opinions: image, title, source and date. The list's item click opens the detail.
 */
public class ListPointAdapter extends MyBaseAdapter<Opinion> {

	public ListPointAdapter(Context context, List<Opinion> data) {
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
		// The position serves as the id, so ids change when the data shifts.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			// Inflated without a parent, so the layout root's own layout params are not applied;
			// the lint warning for this is suppressed above.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_point_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_image);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_point_title);
			mHolder.mTvFrom = (TextView) convertView.findViewById(R.id.tv_from);
			mHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(mHolder);
		} else {
			// A recycled row carries the holder that was stored in its tag when it was built.
			mHolder = (ViewHolder) convertView.getTag();
		}
		Opinion opinion = mData.get(position);
		// Every field is rebound because a recycled row still shows its old content; the 40 dp
		// radius becomes 120 px at density 3.0.
		mImageLoader.displayImage(opinion.getUrl(), mHolder.mIvImage,
				Options.getCircleOptions(DisplayUtil.dip2px(mContext, 40)));
		mHolder.mTvTitle.setText(opinion.getTitle());
		mHolder.mTvFrom.setText(opinion.getSource());
		// A null time shows as an empty string.
		mHolder.mTvDate.setText(DateUtil.format(opinion.getTime(), "yyyy.MM.dd"));
		return convertView;
	}

	private class ViewHolder {
		ImageView mIvImage;
		TextView mTvTitle;
		TextView mTvFrom;
		TextView mTvDate;
	}
}
