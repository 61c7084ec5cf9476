/*
 * A user record that is Serializable through BaseEntity and mapped by ORMLite to the user table.
 * id is the primary key and every other field is a plain column. Only header has a setter.
 */
package net.quanotec.app.six.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user of the app. username is the chat id; telStatus 0 means the phone number is public.
 */
@DatabaseTable(tableName = "user")
public class User extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * id = true marks this column as the primary key that ORMLite uses to look up rows.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String username;

	@DatabaseField
	private String name;

	@DatabaseField
	private String header;

	@DatabaseField
	private String tel;

	/**
	 * 0 means the number is public; no other value is interpreted in this class.
	 */
	@DatabaseField
	private int telStatus;

	@DatabaseField
	private String jobs;

	@DatabaseField
	private String summary;

	@DatabaseField
	private String area;

	@DatabaseField
	private String areaCode;

	@DatabaseField
	private String provinceCode;

	@DatabaseField
	private String cityCode;

	@DatabaseField
	private String avatar;

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getTel() {
		return tel;
	}

	public int getTelStatus() {
		return telStatus;
	}

	public String getJobs() {
		return jobs;
	}

	public String getSummary() {
		return summary;
	}

	public String getArea() {
		return area;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAvatar() {
		return avatar;
	}
}
