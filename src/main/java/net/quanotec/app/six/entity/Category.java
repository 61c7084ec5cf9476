package net.quanotec.app.six.entity;

/**
 * An industry; selected marks it in the industry popup.
 */
public class Category extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String name;

	private boolean selected;

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return name;
	}
}
