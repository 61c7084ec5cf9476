package net.quanotec.app.six.entity;

import java.io.Serializable;

/**
 * Base of the entities that are saved or passed between screens.
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
