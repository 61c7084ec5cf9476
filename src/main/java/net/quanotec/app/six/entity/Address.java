/*
 * Abstract pairing of one parent City with a list of child cities, with a shallow clone() that
 * subclasses extend into deep copies.
 */
package net.quanotec.app.six.entity;

import java.util.List;

public abstract class Address implements Cloneable {

	public abstract void setParentCity(City parentCity);

	public abstract void setChildCities(List<City> childCities);

	public abstract City getParentCity();

	public abstract List<City> getChildCities();

	@Override
	public Address clone() {
		Address address = null;
		try {
			address = (Address) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
			// If super.clone() throws, the same instance is returned, so the result then aliases
			// the original.
			address = this;
		}
		return address;
	}
}
