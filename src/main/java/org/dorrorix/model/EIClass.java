/*
 * Carries one model class over GWT RPC. The entity and the four has-flags are fixed at
 * construction, and every other field is filled later through its setter. Each superClass link
 * points one level up, so following getSuperClass until null walks from the class to its root.
 * Identity in sets and maps rests on the URI alone.
 */
package org.dorrorix.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;
import java.util.Set;

/**
 * A class of the model. The flags tell what the model holds for it; the lists stay null until
 * they are loaded.
 */
public class EIClass implements IsSerializable {

	/**
	 * The server's answer for a class that is not in the model.
	 */
	public static final EIClass NULL_CLASS = new EIClass(new EIEntity(EIURI.NULL_EIURI, ""), false, false, false, false);

	private EIEntity entity;
	private boolean hasSubClass;
	private boolean hasSuperClass;
	private boolean hasProperty;
	private boolean hasEquivalentClass;

	private List<EIClass> subClasses;
	/**
	 * Only one parent is held, so a chain built from these links is a single line of classes, not
	 * a tree.
	 */
	private EIClass superClass;
	private List<EIProperty> properties;
	private List<EIEquivalentClass> equivalentClasses;
	private String definition;
	private Set<String> annotations;

	/**
	 * For GWT serialization only.
	 */
	private EIClass() {
	}

	/**
	 * Sets no list and no superclass. An object made here reports its flags, but every other
	 * getter returns null until the matching setter runs.
	 */
	public EIClass(EIEntity entity, boolean hasSubClass, boolean hasSuperClass, boolean hasProperty, boolean hasEquivalentClass) {
		this.entity = entity;
		this.hasSubClass = hasSubClass;
		this.hasSuperClass = hasSuperClass;
		this.hasProperty = hasProperty;
		this.hasEquivalentClass = hasEquivalentClass;
	}

	public EIEntity getEntity() {
		return entity;
	}

	public boolean hasSubClass() {
		return hasSubClass;
	}

	public boolean hasSuperClass() {
		return hasSuperClass;
	}

	public boolean hasProperty() {
		return hasProperty;
	}

	public boolean hasEquivalentClass() {
		return hasEquivalentClass;
	}

	public List<EIClass> getSubClasses() {
		return subClasses;
	}

	public void setSubClasses(List<EIClass> subClasses) {
		this.subClasses = subClasses;
	}

	public EIClass getSuperClass() {
		return superClass;
	}

	public void setSuperClass(EIClass superClass) {
		this.superClass = superClass;
	}

	public List<EIProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<EIProperty> properties) {
		this.properties = properties;
	}

	public List<EIEquivalentClass> getEquivalentClasses() {
		return equivalentClasses;
	}

	public void setEquivalentClasses(List<EIEquivalentClass> equivalentClasses) {
		this.equivalentClasses = equivalentClasses;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public Set<String> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(Set<String> annotations) {
		this.annotations = annotations;
	}

	/**
	 * Classes are equal when their URIs are.
	 */
	public boolean equals(Object other) {
		// Label, flags and loaded lists are ignored, so two objects built from separate answers
		// for the same URI compare equal. A non-EIClass or null argument gives false. A null
		// entity on either side throws NullPointerException.
		return other instanceof EIClass && entity.getURI().equals(((EIClass) other).entity.getURI());
	}

	/**
	 * Agrees with equals, since both rest only on the URI's string value. This keeps HashSet and
	 * HashMap lookups consistent with equals.
	 */
	public int hashCode() {
		return entity.getURI().hashCode();
	}
}
