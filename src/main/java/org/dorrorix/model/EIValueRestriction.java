package org.dorrorix.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A restriction of a property's values to a class or, with no class, to a datatype.
 */
public class EIValueRestriction implements IsSerializable {

	private String type;
	private EIURI uri;
	private EIClass eiClass;

	/**
	 * For GWT serialization only.
	 */
	private EIValueRestriction() {
	}

	/**
	 * @param type the kind of restriction, such as "someValuesFrom" or "allValuesFrom"
	 * @param uri the URI of the restricted property
	 * @param eiClass the class the values are restricted to, or null for a datatype
	 */
	public EIValueRestriction(String type, EIURI uri, EIClass eiClass) {
		this.type = type;
		this.uri = uri;
		this.eiClass = eiClass;
	}

	public String getType() {
		return type;
	}

	public EIURI getURI() {
		return uri;
	}

	public EIClass getEIClass() {
		return eiClass;
	}
}
