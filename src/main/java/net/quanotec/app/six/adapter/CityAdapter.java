package net.quanotec.app.six.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import net.quanotec.app.six.entity.City;

/**
 * The regions of one level, each shown by its name.
 */
public class CityAdapter extends ArrayAdapter<City> {

	public CityAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}
}
