package org.dorrorix.model;

import java.util.List;

/**
 * A property whose values are instances of its range classes.
 */
public class EIObjectProperty extends EIProperty {

	private List<EIClass> rangeList;

	/**
	 * For GWT serialization only.
	 */
	private EIObjectProperty() {
	}

	public EIObjectProperty(EIEntity entity, List<EIClass> rangeList) {
		super(entity);
		this.rangeList = rangeList;
	}

	public List<EIClass> getRangeList() {
		return rangeList;
	}
}
