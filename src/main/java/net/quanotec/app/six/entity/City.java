package net.quanotec.app.six.entity;

/**
 * A province, city or area, by its code. area is true for an area.
 */
public class City extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	private boolean area;

	public City() {
	}

	public City(String code, String name, boolean area) {
		this.code = code;
		this.name = name;
		this.area = area;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isArea() {
		return area;
	}

	public void setArea(boolean area) {
		this.area = area;
	}

	@Override
	public City clone() {
		return new City(code, name, area);
	}

	@Override
	public String toString() {
		return name;
	}
}
