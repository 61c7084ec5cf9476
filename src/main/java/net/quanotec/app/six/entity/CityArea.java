/*
 * Groups one city with its list of areas and maps them onto Address's parent and child accessors.
 * clone() deep-copies both.
 */
package net.quanotec.app.six.entity;

import java.util.ArrayList;
import java.util.List;

public class CityArea extends Address {
	private City city;

	private List<City> areas;

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public List<City> getAreas() {
		return areas;
	}

	public void setAreas(List<City> areas) {
		this.areas = areas;
	}

	@Override
	public City getParentCity() {
		return getCity();
	}

	@Override
	public List<City> getChildCities() {
		return getAreas();
	}

	@Override
	public void setParentCity(City parentCity) {
		this.city = parentCity;
	}

	@Override
	public void setChildCities(List<City> cities) {
		this.areas = cities;
	}

	@Override
	public CityArea clone() {
		CityArea address = (CityArea) super.clone();
		// The city is cloned without a null check, so city must be set before clone() is called.
		address.city = this.city.clone();
		// A null areas list stays null in the copy; otherwise each area is cloned into a new list,
		// so edits to the copy don't reach the original.
		if(address.areas != null) {
			List<City> cities = new ArrayList<City>();
			for (City city : address.areas) {
				cities.add(city.clone());
			}
			address.areas = cities;
		}
		return address;
	}
}
