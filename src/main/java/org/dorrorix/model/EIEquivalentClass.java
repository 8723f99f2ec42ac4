package org.dorrorix.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * One equivalent class definition: the named classes it is made of.
 */
public class EIEquivalentClass implements IsSerializable {

	private List<EIClass> equivalentTo;

	/**
	 * For GWT serialization only.
	 */
	private EIEquivalentClass() {
	}

	public EIEquivalentClass(List<EIClass> equivalentTo) {
		this.equivalentTo = equivalentTo;
	}

	public List<EIClass> getEquivalentTo() {
		return equivalentTo;
	}
}
