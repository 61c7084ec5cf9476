/*
 * Lists Category items as toggleable rows. Each tap flips the category's selected flag and
 * redraws, so selection lives in the data objects rather than in the views.
 */
package net.quanotec.app.six.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.entity.Category;

public class ListIndustryAdapter extends MyBaseAdapter{

	
	public ListIndustryAdapter(Context context, List<Category> data) {
		super(context, data);
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder = null;
		// A new row caches its TextView in a tagged holder, and a recycled row reuses it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_industry_item, null);
			mHolder = new ViewHolder();
			mHolder.mTvIndustry = (TextView) convertView.findViewById(R.id.tv_industry);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		final Category category = (Category) get(position);
		mHolder.mTvIndustry.setText(category.getName());
		
		// Both branches set the state, so a recycled view never keeps another category's
		// selection.
		if (category.isSelected()) {
			mHolder.mTvIndustry.setSelected(true);
		}else {
			mHolder.mTvIndustry.setSelected(false);
		}
		
		mHolder.mTvIndustry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag on the captured Category. notifyDataSetChanged then rebinds, and
				// the row picks up the new state from the branch above.
				if (category.isSelected()) 
					category.setSelected(false);
				else
					category.setSelected(true);
				ListIndustryAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		TextView mTvIndustry;
	}

}
