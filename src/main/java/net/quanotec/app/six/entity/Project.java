/*
 * Holds one project for the lists; being Serializable through BaseEntity lets it travel to
 * ProjectDetailActivity as an intent extra.
 */
package net.quanotec.app.six.entity;

/**
 * A project offered in the user's region.
 */
public class Project extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int id;

	private String url;

	private String name;

	private String text;

	private String contact;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getContact() {
		return contact;
	}
}
