/*
 * Binds each Project in the adapter's list to a list_product_item row, showing its image, name and
 * text, and wires two taps on the row. The call icon passes the project's contact to
 * SystemUtils.call. The row itself sends a "LOOK" analytics event and opens ProjectDetailActivity
 * with the project in a Bundle. Rows are recycled through a ViewHolder kept as the view's tag. The
 * list and host Activity come from MyBaseAdapter, so the context given must be an Activity.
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

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.ProjectDetailActivity;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.entity.Project;
import net.quanotec.app.six.utils.DisplayUtil;
import net.quanotec.app.six.utils.Options;
import net.quanotec.app.six.utils.SystemUtils;

public class ListProjectAdapter extends MyBaseAdapter {
	/**
	 * Caches the four child views of one row, so a recycled row skips the findViewById lookups; it
	 * is stored as the row view's tag.
	 */
	private class ViewHolder {
		ImageView mIvProductIMG;
		ImageView mIvCall;
		TextView mTvTitle;
		TextView mTvIntro;
	}

	public ListProjectAdapter(Context context, List<Project> list) {
		super(context, list);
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A null convertView means no row can be reused, so one is inflated and its holder built;
		// otherwise the holder saved by setTag is read back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_product_item, null);
			mHolder = new ViewHolder();
			mHolder.mIvProductIMG = (ImageView) convertView.findViewById(R.id.iv_product_img);
			mHolder.mIvCall = (ImageView) convertView.findViewById(R.id.iv_call);
			mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_active_name);
			mHolder.mTvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// get returns a raw Object because this class extends MyBaseAdapter without a type
		// argument, hence the cast; the list must hold only Project items.
		final Project project = (Project) get(position);
		mImageLoader.displayImage(project.getUrl(), mHolder.mIvProductIMG,
				Options.getCircleOptions(DisplayUtil.dip2px(mContext, 40)));
		mHolder.mTvTitle.setText(project.getName());
		mHolder.mTvIntro.setText(project.getText());
		// Both listeners are set again on every bind because a recycled row may now show a
		// different project; each listener captures the final project of this position.
		mHolder.mIvCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.call(mContext, project.getContact());
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", Project.class.getSimpleName());
				map.put("userId", String.valueOf(Constants.CACHES.USER.getId()));
				map.put("projectId", String.valueOf(project.getId()));
				MobclickAgent.onEvent(mContext, "LOOK", map);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Project.class.getSimpleName(), project);
				// The bundle key is the simple class name, so the detail screen needs that same
				// key to read the project back.
				intent(ProjectDetailActivity.class, bundle);
			}
		});
		return convertView;
	}
}
