/*
 * Answers each ModelService call by looking up the given URIs in a Jena ontology model read once
 * in the constructor. ontClass throws LoggedException for a URI that is not an owl:Class.
 * toEIClass derives the four flags from direct subclasses, lineage and domain properties. lineage
 * follows the first named superclass at each step, so a class with several named parents yields
 * only one chain.
 */
package org.dorrorix.stub;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.jena.ontology.OntClass;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.ontology.OntProperty;
import org.apache.jena.ontology.OntResource;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIEquivalentClass;
import org.dorrorix.model.EIObjectProperty;
import org.dorrorix.model.EIOntConstants;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.EIValueRestriction;
import org.dorrorix.model.gwt.rpc.LoggedException;
import org.dorrorix.model.gwt.rpc.ModelService;

/**
 * Stand-in for the model server, which can't be had here: a GWT RPC servlet that answers every
 * ModelService call from the small ontology in model.ttl, read with Apache Jena. Used by the
 * tests and the example only.
 */
public class ModelServiceStub extends RemoteServiceServlet implements ModelService {

	private static final long serialVersionUID = 1L;

	private static final String SKOS = "http://www.w3.org/2004/02/skos/core#";

	private final OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
	private final Property classGroup;
	private final Property definition;
	private final Property altLabel;

	public ModelServiceStub() {
		model.read(ModelServiceStub.class.getResourceAsStream("model.ttl"), null, "TTL");
		classGroup = model.getProperty("http://dorrorix.org/ontology/model#classGroup");
		definition = model.getProperty(SKOS + "definition");
		altLabel = model.getProperty(SKOS + "altLabel");
	}

	public String getVersion() {
		return model.listOntologies().next().getVersionInfo();
	}

	public String getLocalVersion() {
		return getVersion();
	}

	public List<EIClass> getClassesInGroup(String groupId) {
		return getClassesInGroup(groupId, false);
	}

	public List<EIClass> getClassesInGroup(String groupId, boolean includeSubclasses) {
		Set<OntClass> found = new LinkedHashSet<OntClass>();
		for (Resource r : model.listSubjectsWithProperty(classGroup, groupId).toList()) {
			if (isClass(r)) {
				collect(r.as(OntClass.class), includeSubclasses, found);
			}
		}
		return toEIClasses(found);
	}

	public List<EIClass> getTopLevelClasses() {
		return getClassesInGroup(EIOntConstants.CG_INSTANCE_CREATE);
	}

	public List<EIClass> getNonResourceBaseClasses() {
		return getClassesInGroup(EIOntConstants.CG_REFERENCED_TAXONOMY);
	}

	public EIClass getClass(EIURI id) {
		Resource r = model.getResource(id.toString());
		return isClass(r) ? toEIClass(r.as(OntClass.class)) : EIClass.NULL_CLASS;
	}

	public List<EIClass> getSuperClasses(EIURI resourceURI) throws LoggedException {
		List<OntClass> lineage = lineage(ontClass(resourceURI));
		return toEIClasses(lineage.subList(1, lineage.size()));
	}

	public List<EIClass> getSubClasses(EIURI resourceURI) throws LoggedException {
		return toEIClasses(subClasses(ontClass(resourceURI)));
	}

	public List<EIProperty> getProperties(EIURI resourceURI) throws LoggedException {
		List<OntClass> lineage = lineage(ontClass(resourceURI));
		List<EIProperty> result = new ArrayList<EIProperty>();
		for (OntProperty p : domainProperties(lineage)) {
			EIEntity entity = entity(p);
			EIProperty property;
			if (p.isObjectProperty()) {
				property = new EIObjectProperty(entity, toEIClasses(p.listRange().toList()));
			} else {
				property = new EIProperty(entity);
			}
			property.setValueRestriction(restriction(lineage, p));
			result.add(property);
		}
		return result;
	}

	public List<EIEquivalentClass> getEquivalentClasses(EIURI resourceURI) throws LoggedException {
		List<EIEquivalentClass> result = new ArrayList<EIEquivalentClass>();
		for (OntClass e : ontClass(resourceURI).listEquivalentClasses().toList()) {
			List<? extends OntClass> members;
			if (e.isUnionClass()) {
				members = e.asUnionClass().listOperands().toList();
			} else if (e.isIntersectionClass()) {
				members = e.asIntersectionClass().listOperands().toList();
			} else {
				members = List.of(e);
			}
			result.add(new EIEquivalentClass(toEIClasses(members)));
		}
		return result;
	}

	public List<String> getClassDefinitions(List<EIURI> classURIs) {
		return definitions(classURIs);
	}

	public List<String> getPropertyDefinitions(List<EIURI> propertyURIs) {
		return definitions(propertyURIs);
	}

	public List<String> getClassSynonyms(EIURI uri) throws LoggedException {
		List<String> result = new ArrayList<String>();
		for (Statement s : ontClass(uri).listProperties(altLabel).toList()) {
			result.add(s.getString());
		}
		return result;
	}

	public List<Set<String>> getClassAnnotations(List<EIURI> classURIs) {
		List<Set<String>> result = new ArrayList<Set<String>>();
		for (EIURI uri : classURIs) {
			Set<String> groups = new HashSet<String>();
			for (Statement s : model.getResource(uri.toString()).listProperties(classGroup).toList()) {
				groups.add(s.getString());
			}
			result.add(groups);
		}
		return result;
	}

	public boolean isModelClassURI(EIURI eiuri) {
		return isClass(model.getResource(eiuri.toString()));
	}

	private boolean isClass(RDFNode node) {
		return node.isURIResource() && model.contains(node.asResource(), RDF.type, OWL.Class);
	}

	private OntClass ontClass(EIURI uri) throws LoggedException {
		Resource r = model.getResource(uri.toString());
		if (!isClass(r)) {
			throw new LoggedException("Not a class of the model: " + uri);
		}
		return r.as(OntClass.class);
	}

	private void collect(OntClass c, boolean withSubClasses, Set<OntClass> found) {
		if (found.add(c) && withSubClasses) {
			for (OntClass sub : subClasses(c)) {
				collect(sub, true, found);
			}
		}
	}

	private List<OntClass> subClasses(OntClass c) {
		List<OntClass> result = new ArrayList<OntClass>();
		for (OntClass sub : c.listSubClasses().toList()) {
			if (isClass(sub)) {
				result.add(sub);
			}
		}
		return result;
	}

	/**
	 * The class followed by its named superclasses, nearest parent first and root last.
	 */
	private List<OntClass> lineage(OntClass c) {
		List<OntClass> result = new ArrayList<OntClass>();
		while (c != null) {
			result.add(c);
			OntClass parent = null;
			for (OntClass s : c.listSuperClasses().toList()) {
				if (parent == null && isClass(s)) {
					parent = s;
				}
			}
			c = parent;
		}
		return result;
	}

	private List<OntProperty> domainProperties(List<OntClass> lineage) {
		List<OntProperty> result = new ArrayList<OntProperty>();
		for (OntProperty p : model.listAllOntProperties().toList()) {
			for (OntClass c : lineage) {
				if (p.hasDomain(c) && !result.contains(p)) {
					result.add(p);
				}
			}
		}
		return result;
	}

	private EIValueRestriction restriction(List<OntClass> lineage, OntProperty p) {
		for (OntClass c : lineage) {
			for (OntClass s : c.listSuperClasses().toList()) {
				if (!s.isRestriction() || !s.asRestriction().onProperty(p)) {
					continue;
				}
				for (Property kind : new Property[] { OWL.someValuesFrom, OWL.allValuesFrom }) {
					Resource value = s.getPropertyResourceValue(kind);
					if (value != null) {
						// A datatype such as xsd:decimal is no class: the restriction comes without one.
						EIClass eiClass = isClass(value) ? toEIClass(value.as(OntClass.class)) : null;
						return new EIValueRestriction(kind.getLocalName(), EIURI.create(p.getURI()), eiClass);
					}
				}
			}
		}
		return null;
	}

	private List<String> definitions(List<EIURI> uris) {
		List<String> result = new ArrayList<String>();
		for (EIURI uri : uris) {
			Statement s = model.getResource(uri.toString()).getProperty(definition);
			result.add(s == null ? null : s.getString());
		}
		return result;
	}

	private EIEntity entity(OntResource r) {
		return new EIEntity(EIURI.create(r.getURI()), r.getLabel(null));
	}

	/**
	 * The named classes among the given resources, as EIClasses.
	 */
	private List<EIClass> toEIClasses(Iterable<? extends Resource> resources) {
		List<EIClass> result = new ArrayList<EIClass>();
		for (Resource r : resources) {
			if (isClass(r)) {
				result.add(toEIClass(r.as(OntClass.class)));
			}
		}
		return result;
	}

	private EIClass toEIClass(OntClass c) {
		List<OntClass> lineage = lineage(c);
		return new EIClass(entity(c), !subClasses(c).isEmpty(), lineage.size() > 1,
				!domainProperties(lineage).isEmpty(), c.listEquivalentClasses().hasNext());
	}
}
