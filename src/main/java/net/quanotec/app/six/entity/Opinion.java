/*
 * Holds one opinion article for the lists and the detail screen; its fields have getters only, and
 * content is HTML.
 */
package net.quanotec.app.six.entity;

import java.util.Date;

/**
 * An opinion article; content is HTML.
 */
public class Opinion extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int id;

	private String url;

	private String title;

	private String source;

	private Date time;

	private String content;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public Date getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
