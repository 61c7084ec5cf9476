package net.quanotec.app.six.entity;

import java.util.Date;

/**
 * An activity users can apply for. price holds the phone number to ask about it.
 */
public class Active extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int id;

	private String url;

	private String title;

	private Date time;

	private String address;

	private String price;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public Date getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getPrice() {
		return price;
	}
}
