/*
 * Groups one province with its list of cities and maps them onto Address's parent and child
 * accessors. clone() returns a deep copy of both.
 */
package net.quanotec.app.six.entity;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCity extends Address {
	private City province;

	private List<City> citys;

	public City getProvince() {
		return province;
	}

	public void setProvince(City province) {
		this.province = province;
	}

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}

	@Override
	public City getParentCity() {
		return getProvince();
	}

	@Override
	public List<City> getChildCities() {
		return getCitys();
	}

	@Override
	public void setParentCity(City parentCity) {
		this.province = parentCity;
	}

	@Override
	public void setChildCities(List<City> cities) {
		this.citys = cities;
	}

	@Override
	public ProvinceCity clone() {
		ProvinceCity address = (ProvinceCity) super.clone();
		// The province is cloned without a null check, so it must be set before clone() is called.
		address.province = this.province.clone();
		// A null city list stays null in the copy; otherwise every city is cloned into a fresh
		// list, so the copy shares no City objects with the original.
		if(address.citys != null) {
			List<City> cities = new ArrayList<City>();
			for (City city : address.citys) {
				cities.add(city.clone());
			}
			address.citys = cities;
		}
		return address;
	}
}
