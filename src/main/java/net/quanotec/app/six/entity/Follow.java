package net.quanotec.app.six.entity;

/**
 * A user the logged-in user follows.
 */
public class Follow extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int follow;

	public void setFollow(int follow) {
		this.follow = follow;
	}
}
