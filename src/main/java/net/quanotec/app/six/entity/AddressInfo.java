/*
 * Holds province-to-city groupings, city-to-area groupings and an integer type, exposed through
 * plain getters and setters.
 */
package net.quanotec.app.six.entity;

import java.util.List;

public class AddressInfo {
	private List<ProvinceCity> provinceAndCityList;

	private List<CityArea> cityAndAreaList;

	/**
	 * Stored and returned as given; nothing here checks its value or ties it to which list is
	 * filled.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<ProvinceCity> getProvinceAndCityList() {
		return provinceAndCityList;
	}

	public void setProvinceAndCityList(List<ProvinceCity> provinceAndCityList) {
		this.provinceAndCityList = provinceAndCityList;
	}

	public List<CityArea> getCityAndAreaList() {
		return cityAndAreaList;
	}

	public void setCityAndAreaList(List<CityArea> cityAndAreaList) {
		this.cityAndAreaList = cityAndAreaList;
	}
}
