/*
 * Adds only a serialization version id to what BaseEntity holds.
 */
package net.quanotec.app.six.entity;

public class Account extends BaseEntity {
	private static final long serialVersionUID = -2874710813970102L;
}
