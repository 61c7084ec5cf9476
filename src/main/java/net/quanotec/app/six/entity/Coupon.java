package net.quanotec.app.six.entity;

/**
 * A coupon. memo2 holds the phone number to get it.
 */
public class Coupon extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int id;

	private String url;

	private String title;

	private String content;

	private String memo2;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getMemo2() {
		return memo2;
	}
}
