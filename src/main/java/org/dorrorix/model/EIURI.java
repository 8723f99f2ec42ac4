package org.dorrorix.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A URI of the model, compared by its value.
 */
public class EIURI implements IsSerializable {

	/**
	 * The empty URI, standing for "no URI".
	 */
	public static final EIURI NULL_EIURI = create("");

	private String uri;

	/**
	 * For GWT serialization only.
	 */
	private EIURI() {
	}

	/**
	 * Makes a URI from its string form.
	 */
	public static EIURI create(String uri) {
		EIURI eiuri = new EIURI();
		eiuri.uri = uri;
		return eiuri;
	}

	/**
	 * @return the string form of this URI
	 */
	public String toString() {
		return uri;
	}

	public boolean equals(Object other) {
		return other instanceof EIURI && uri.equals(((EIURI) other).uri);
	}

	public int hashCode() {
		return uri.hashCode();
	}
}
