package net.quanotec.app.six.entity;

/**
 * An activity the logged-in user applied for.
 */
public class UserActive extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int active;

	public void setActive(int active) {
		this.active = active;
	}
}
