/*
 * Holds a property's entity, which only the constructor sets, plus a definition and a value
 * restriction that stay null until their setters run. The protected no-argument constructor is the
 * one that EIObjectProperty's own no-argument constructor calls.
 */
package org.dorrorix.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A property of the model, with its definition and value restriction.
 */
public class EIProperty implements IsSerializable {

	private EIEntity entity;
	private String definition;
	private EIValueRestriction valueRestriction;

	/**
	 * For GWT serialization only.
	 */
	protected EIProperty() {
	}

	public EIProperty(EIEntity entity) {
		this.entity = entity;
	}

	public EIEntity getEntity() {
		return entity;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public EIValueRestriction getValueRestriction() {
		return valueRestriction;
	}

	/**
	 * Null is allowed and means the property has no restriction.
	 */
	public void setValueRestriction(EIValueRestriction valueRestriction) {
		this.valueRestriction = valueRestriction;
	}
}
