package org.dorrorix.model;

/**
 * Identifiers used by the model.
 */
public class EIOntConstants {

	/**
	 * Class group of the classes that instances are created from.
	 */
	public static final String CG_INSTANCE_CREATE = "instanceCreate";

	/**
	 * Class group of the classes of referenced taxonomies.
	 */
	public static final String CG_REFERENCED_TAXONOMY = "referencedTaxonomy";
}
