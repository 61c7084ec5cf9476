package net.quanotec.app.six.entity;

/**
 * A coupon the logged-in user got.
 */
public class UserCoupon extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int user;

	public void setUser(int user) {
		this.user = user;
	}
}
