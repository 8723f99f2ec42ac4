package org.dorrorix.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A named thing of the model: its URI and its label.
 */
public class EIEntity implements IsSerializable {

	private EIURI uri;
	private String label;

	/**
	 * For GWT serialization only.
	 */
	private EIEntity() {
	}

	public EIEntity(EIURI uri, String label) {
		this.uri = uri;
		this.label = label;
	}

	public EIURI getURI() {
		return uri;
	}

	public String getLabel() {
		return label;
	}
}
