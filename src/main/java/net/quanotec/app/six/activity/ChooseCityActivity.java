/*
 * Drills down through province, city and area levels using stacked copies of this same screen, and
 * returns all three picks to the first caller. Each copy reads its level and parent code from the
 * launching Bundle, builds a query string once, and loads that level's list from the ListRegion
 * endpoint. A pick at province or city level opens the next level for a result. A pick at area
 * level returns at once. On the way back, each level adds its own pick to the Intent it received.
 */
package net.quanotec.app.six.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.quanotec.app.six.R;
import net.quanotec.app.six.adapter.CityAdapter;
import net.quanotec.app.six.api.API;
import net.quanotec.app.six.entity.City;
import net.quanotec.utils.exception.HttpException;

public class ChooseCityActivity extends BaseActivity implements
	OnClickListener, OnItemClickListener, OnRefreshListener {

    /**
     * The level shown by one copy of the screen; its name() becomes the first part of the request
     * parameter.
     */
    public enum CityType {

        Province, City, Area;

    }

    private SwipeRefreshLayout mRefreshLayout;
    private CityAdapter mCityAdapter;
    private ListView mLvCity;
    private CityType mCityType;
    /**
     * The last tapped item, kept so onActivityResult can attach it when the deeper level returns.
     */
    private City mCity;
    /**
     * Query string built once in initDatas and reused by every refresh.
     */
    private String mParams;
    /**
     * Request code used for every deeper level this screen opens.
     */
    public static final int REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
    }

    @Override
    public void initView() {
        mIvRight.setVisibility(View.GONE);
        mIvLeft.setImageResource(R.drawable.back);
        mIvLeft.setVisibility(View.VISIBLE);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mLvCity = (ListView) findViewById(R.id.list);

        mCityAdapter = new CityAdapter(this);
    }

    @Override
    public void initDatas() {
        setTitle(R.string.choose_city);
        mLvCity.setAdapter(mCityAdapter);
        Intent intent = getIntent();
        String param = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mCityType = (CityType) bundle
                        .getSerializable("city");
                param = bundle.getString("code");
            }
        }
        // Missing extras or a missing level mean the top, province level.
        mCityType = mCityType == null ? CityType.Province : mCityType;
        // The parent code is keyed by the level above. Level City with code 44 gives
        // "City&province=44", level Area with code 4401 gives "Area&city=4401", and Province gives
        // just "Province".
        mParams = mCityType.name()
                + (mCityType == CityType.Province ? ""
                : ("&" + (mCityType == CityType.City ? "province" : "city") + "=" + param));
        onRefresh();
    }

    @Override
    public void initListener() {
        mIvLeft.setOnClickListener(this);
        mLvCity.setOnItemClickListener(this);

        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The cast assumes the adapter holds City items.
        mCity = (City) parent.getItemAtPosition(position);
        // Province and city levels open the next level, passing this item's code as its parent
        // code.
        if (mCityType == CityType.Province) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("city", CityType.City);
            bundle.putSerializable("code", mCity.getCode());
            intentForResult(ChooseCityActivity.class, bundle, REQUEST_CODE);
        } else if (mCityType == CityType.City) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("city", CityType.Area);
            bundle.putSerializable("code", mCity.getCode());
            intentForResult(ChooseCityActivity.class, bundle, REQUEST_CODE);
        } else {
            // The area level ends the chain and returns only the area extra.
            Intent intent = new Intent();
            intent.putExtra("area", mCity);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored, so this level stays open for another pick.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // Adds this level's pick to the Intent coming up from below. After a full
                    // drill-down, the first screen returns area, city and province extras
                    // together.
                    if (mCityType == CityType.Province) {
                        data.putExtra("province", mCity);
                    } else if (mCityType == CityType.City) {
                        data.putExtra("city", mCity);
                    } else {
                        data.putExtra("area", mCity);
                    }
                    setResult(Activity.RESULT_OK, data);
                    // Finishing here pops each level in turn back to the original caller.
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the same level with the parameter fixed in initDatas.
        loadCities(mParams);
    }

    private void loadCities(String city) {
        API<List<City>> api = new API<List<City>>(mContext) {
            @Override
            public void success(List<City> cities) {
                mRefreshLayout.setRefreshing(false);
                mCityAdapter.clear();
                // Items are added only on Honeycomb or later; on older levels the cleared list
                // stays empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mCityAdapter.addAll(cities);
                }
            }

            @Override
            public void failure(HttpException exception, String message) {
                mRefreshLayout.setRefreshing(false);
            }
        };
        // The TypeToken carries the generic List<City> type, which City.class alone can't express.
        api.request("ListRegion", city, 0, null,
                new TypeToken<List<City>>() {
                }.getType());
    }

}
