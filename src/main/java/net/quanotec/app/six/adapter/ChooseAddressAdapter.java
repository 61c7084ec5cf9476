/*
 * Shows addresses in an expandable list, where each group is a parent City and its children are
 * the child cities, and filters the children by name prefix. The rows on screen live in
 * mAddresses. Every notifyDataSetChanged that the filter did not cause copies those rows into
 * mCopyAddresses and drops the cached filter, so that snapshot holds the full data. AddressFilter
 * matches against its own copy of the rows, writes the results back into mAddresses and asks the
 * activity to expand all groups. An empty prefix restores the snapshot.
 */
package net.quanotec.app.six.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.activity.ChooseAddressActivity;
import net.quanotec.app.six.entity.Address;
import net.quanotec.app.six.entity.City;

public class ChooseAddressAdapter extends BaseExpandableListAdapter {


    /**
     * Rows shown right now. Filter results replace its contents in place, so it may hold pruned
     * clones instead of the loaded addresses.
     */
    private List<Address> mAddresses = new ArrayList<Address>();
    /**
     * Unfiltered snapshot, refreshed only when notifyByFilter is false. performFiltering hands it
     * back for an empty prefix.
     */
    private List<Address> mCopyAddresses = new ArrayList<Address>();
    private ChooseAddressActivity mContext;
    private AddressFilter addressFilter;
    /** 是否通过过滤器过滤 */
    private boolean notifyByFilter;

    public ChooseAddressAdapter(ChooseAddressActivity context) {
        mContext = context;
    }

    /**
     * Clearing also notifies, so the snapshot becomes empty and the filter is dropped.
     */
    public void clear() {
        mAddresses.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends and never replaces. A null collection still triggers a notify, which takes a new
     * snapshot.
     */
    public void addAll(Collection<? extends Address> collection) {
        if (collection != null) {
            mAddresses.addAll(collection);
        }
        notifyDataSetChanged();
    }



    @Override
    public int getGroupCount() {
        return mAddresses.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null counts as having no children and shows only its header.
        List<City> cities = mAddresses.get(groupPosition).getChildCities();
        return cities == null ? 0 : cities.size();
    }



    @Override
    public City getGroup(int groupPosition) {
        return mAddresses.get(groupPosition).getParentCity();
    }

    @Override
    public City getChild(int groupPosition, int childPosition) {
        // Only positions below getChildrenCount reach here, and that count is 0 when the child
        // list is null.
        return mAddresses.get(groupPosition).getChildCities().get(childPosition);
    }


    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position itself, so row 3 gets id 3 whatever address it holds.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so no holder or tag is kept.
        convertView = View.inflate(mContext,R.layout.item_choose_address_group,null);
        TextView tvParent = (TextView) convertView.findViewById(R.id.tv_header);
        City group = getGroup(groupPosition);
        tvParent.setText(group.getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same as the group view: a fresh row on each call.
        convertView = View.inflate(mContext,R.layout.item_choose_address_child,null);
        TextView tvChild = (TextView) convertView.findViewById(R.id.tv_name);
        City child = getChild(groupPosition, childPosition);
        tvChild.setText(child.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



    public Filter getFilter(){
        if (addressFilter == null) {
            // Copies mAddresses as it stands now. A later clear or addAll drops it, so the next
            // call copies the new rows.
            addressFilter = new AddressFilter(mAddresses);
        }
        return addressFilter;
    }

    @Override
    public void notifyDataSetChanged() {
        // Observers are notified first. The snapshot step then runs for every call except the one
        // publishResults makes with notifyByFilter set.
        super.notifyDataSetChanged();
        if (!notifyByFilter) {
            mCopyAddresses.clear();
            mCopyAddresses.addAll(mAddresses);
            addressFilter = null;
        }
        // Reset after each call, so the flag covers exactly one notify.
        notifyByFilter = false;
    }


    private class AddressFilter extends Filter {
        /**
         * Private copy taken when getFilter builds this filter. Queries see the rows as they were
         * at that moment.
         */
        List<Address> mOriginalValues = null;
        public AddressFilter(List<Address> list) {
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<Address>();
            }
            mOriginalValues.clear();
            mOriginalValues.addAll(list);
        }
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // For a null or empty prefix the snapshot list object itself is returned.
            // publishResults copies its elements into mAddresses.
            if (prefix == null || prefix.length() == 0) {
                results.values = mCopyAddresses;
                results.count = mCopyAddresses.size();
            } else {
                String prefixString = prefix.toString();
                final int count = mOriginalValues.size();
                final ArrayList<Address> newValues = new ArrayList<Address>();
                for (int i = 0; i < count; i++) {
                    final Address value = mOriginalValues.get(i);
                    List<City> childValues = value.getChildCities();
                    // Groups without children never appear in results, and the group's own name is
                    // never tested.
                    if (childValues == null || childValues.size() == 0) continue;
                    List<City> matchingChildren = new ArrayList<>();
                    int childSize = childValues.size();
                    for (int j = 0; j < childSize; j++) {
                        City city = childValues.get(j);
                        String name = city.getName();
                        // Case-sensitive prefix test on the city name only.
                        if (name.startsWith(prefixString)) {
                            matchingChildren.add(city);
                        }
                    }
                    if(matchingChildren.size() > 0) {
                        // The clone carries only the matching children, so the Address in
                        // mOriginalValues keeps its full list. With children Shanghai, Shenzhen
                        // and Beijing and the prefix "Sh", the clone keeps two children and the
                        // group stays.
                        Address filtered = value.clone();
                        filtered.setChildCities(matchingChildren);
                        newValues.add(filtered);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results here on the UI thread; the rows shown are overwritten in
            // place.
            mAddresses.clear();
            mAddresses.addAll((List<Address>) results.values);
            mContext.expandAllGroups();
            // Non-empty results notify through the override with notifyByFilter set, so
            // mCopyAddresses keeps the full data. Empty results call notifyDataSetInvalidated,
            // which bypasses that override, so the snapshot survives there too.
            if (results.count > 0) {
                notifyByFilter = true;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
