// Stand-in for DroidParts' org.droidparts.model.Entity (not served here): the base ScoreEntity extends.
package org.droidparts.model;

import java.io.Serializable;

public abstract class Entity implements Serializable {
	private static final long serialVersionUID = 1L;
}
