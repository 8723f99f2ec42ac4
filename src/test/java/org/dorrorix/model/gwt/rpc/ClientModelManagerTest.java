/*
 * Each test calls delayTestFinish and must then reach finishTest from inside a callback. A step
 * that needs an earlier answer is therefore started from that answer's onSuccess. Expect makes any
 * unplanned onFailure fail the test, and tests that expect an error override onFailure themselves.
 * names and find compare classes by URI under NS, so assertions don't hang on server order.
 * assertSame is used where the manager must hand back the very same object.
 */
package org.dorrorix.model.gwt.rpc;

import com.google.gwt.junit.client.GWTTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIEquivalentClass;
import org.dorrorix.model.EIObjectProperty;
import org.dorrorix.model.EIOntConstants;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

/**
 * Runs each job of ClientModelManager, compiled by GWT, against the stand-in model server and
 * its ontology (stubs/org/dorrorix/stub/model.ttl). The manager's caches live across test
 * methods, so each test holds whatever ran before it.
 */
public class ClientModelManagerTest extends GWTTestCase {

	/**
	 * names cuts NS.length() characters off each URI, so every class passed to it must have a URI
	 * that starts with this prefix.
	 */
	private static final String NS = "http://dorrorix.org/ontology/model#";

	/**
	 * GWTTestCase compiles and runs the test methods within the module named here.
	 */
	public String getModuleName() {
		return "org.dorrorix.model.ModelTest";
	}

	private static EIURI uri(String name) {
		return EIURI.create(NS + name);
	}

	/**
	 * The local names of the classes' URIs, sorted.
	 */
	private static List<String> names(List<EIClass> classes) {
		// Collects local names, for example Software, Instrument and Organization, and then sorts
		// them to Instrument, Organization, Software. This lets a test compare against a fixed
		// list whatever order the answer came in.
		List<String> names = new ArrayList<String>();
		for (EIClass c : classes) {
			names.add(c.getEntity().getURI().toString().substring(NS.length()));
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * The class of the given local name in the list.
	 */
	private static EIClass find(List<EIClass> classes, String name) {
		for (EIClass c : classes) {
			// Matches by EIURI value, not by object. The first match wins, and null is returned
			// when none matches, which an assertSame against a found class would then report.
			if (c.getEntity().getURI().equals(uri(name))) {
				return c;
			}
		}
		return null;
	}

	/**
	 * A callback that fails the test on failure.
	 */
	private abstract static class Expect<T> extends ModelRootAsyncCallback<T> {
		/**
		 * Subclasses supply only onSuccess. A test that expects an error overrides this method as
		 * well.
		 */
		public void onFailure(Throwable caught) {
			fail("unexpected failure: " + caught);
		}
	}

	/**
	 * Gets the class of the given name, then hands it on.
	 */
	private void withClass(String name, final Expect<EIClass> then) {
		// Calls delayTestFinish here, so tests that start with withClass don't call it themselves.
		// The callback chain must reach finishTest within 20000 ms, or the test fails.
		delayTestFinish(20000);
		ClientModelManager.INSTANCE.getClass(uri(name), then);
	}

	public void testGetVersion() {
		delayTestFinish(20000);
		ClientModelManager.INSTANCE.getVersion(new Expect<String>() {
			public void onSuccess(String version) {
				// The expected string must match the version the server reports for its ontology.
				assertEquals("1.4.2", version);
				finishTest();
			}
		});
	}

	public void testGetClassesInGroupIsCached() {
		delayTestFinish(20000);
		ClientModelManager.INSTANCE.getClassesInGroup(EIOntConstants.CG_INSTANCE_CREATE, new Expect<List<EIClass>>() {
			public void onSuccess(final List<EIClass> first) {
				assertEquals(Arrays.asList("Instrument", "Organization", "Software"), names(first));
				ClientModelManager.INSTANCE.getClassesInGroup(EIOntConstants.CG_INSTANCE_CREATE, new Expect<List<EIClass>>() {
					public void onSuccess(List<EIClass> second) {
						// A second RPC would deserialize a new list. The same object therefore
						// proves the second answer came from the manager's cache.
						assertSame(first, second);
						finishTest();
					}
				});
			}
		});
	}

	public void testGetClassesInGroupWithSubclassesIsNotCached() {
		delayTestFinish(20000);
		ClientModelManager.INSTANCE.getClassesInGroup(EIOntConstants.CG_REFERENCED_TAXONOMY, true, new Expect<List<EIClass>>() {
			public void onSuccess(List<EIClass> all) {
				// With subclasses the group grows from Discipline to Discipline, Biology and
				// Physics. The plain call that follows must still give only Discipline, so the
				// expanded answer must not be returned for the plain request.
				assertEquals(Arrays.asList("Biology", "Discipline", "Physics"), names(all));
				ClientModelManager.INSTANCE.getClassesInGroup(EIOntConstants.CG_REFERENCED_TAXONOMY, new Expect<List<EIClass>>() {
					public void onSuccess(List<EIClass> group) {
						assertEquals(Arrays.asList("Discipline"), names(group));
						finishTest();
					}
				});
			}
		});
	}

	public void testTopLevelAndNonResourceClasses() {
		delayTestFinish(20000);
		ClientModelManager.INSTANCE.getTopLevelClasses(new Expect<List<EIClass>>() {
			public void onSuccess(List<EIClass> topLevel) {
				// Top-level classes must equal the instanceCreate group, and non-resource classes
				// the referencedTaxonomy group.
				assertEquals(Arrays.asList("Instrument", "Organization", "Software"), names(topLevel));
				ClientModelManager.INSTANCE.getNonResourceClasses(new Expect<List<EIClass>>() {
					public void onSuccess(List<EIClass> nonResource) {
						assertEquals(Arrays.asList("Discipline"), names(nonResource));
						finishTest();
					}
				});
			}
		});
	}

	public void testGetClass() {
		withClass("Microscope", new Expect<EIClass>() {
			public void onSuccess(EIClass microscope) {
				assertEquals("Microscope", microscope.getEntity().getLabel());
				// Only the flags are checked, because getClass fills none of the lists.
				assertTrue(microscope.hasSubClass() && microscope.hasSuperClass() && microscope.hasProperty());
				assertFalse(microscope.hasEquivalentClass());
				ClientModelManager.INSTANCE.getClass(uri("Unicorn"), new Expect<EIClass>() {
					public void onSuccess(EIClass result) {
						fail("found a class that is not in the model");
					}
					public void onFailure(Throwable caught) {
						// A URI outside the model must reach onFailure with exactly this message,
						// never onSuccess.
						assertEquals("Class was not found in model", caught.getMessage());
						finishTest();
					}
				});
			}
		});
	}

	public void testGetSubClasses() {
		withClass("Microscope", new Expect<EIClass>() {
			public void onSuccess(EIClass microscope) {
				ClientModelManager.INSTANCE.getSubClasses(microscope, new Expect<EIClass>() {
					public void onSuccess(EIClass result) {
						// Only the direct subclasses are expected, two of them, each read from the
						// subclass list that getSubClasses filled on the result.
						assertEquals(Arrays.asList("ElectronMicroscope", "LightMicroscope"), names(result.getSubClasses()));
						finishTest();
					}
				});
			}
		});
	}

	public void testGetSuperClassesByUri() {
		delayTestFinish(20000);
		ClientModelManager.INSTANCE.getSuperClasses(uri("ElectronMicroscope"), new Expect<EIClass>() {
			public void onSuccess(EIClass electron) {
				EIClass microscope = electron.getSuperClass();
				// The chain is followed link by link: ElectronMicroscope, then Microscope,
				// Instrument and Resource, and a null link after Resource marks the root.
				assertEquals(uri("Microscope"), microscope.getEntity().getURI());
				assertEquals(uri("Instrument"), microscope.getSuperClass().getEntity().getURI());
				assertEquals(uri("Resource"), microscope.getSuperClass().getSuperClass().getEntity().getURI());
				assertNull(microscope.getSuperClass().getSuperClass().getSuperClass());
				finishTest();
			}
		});
	}

	public void testGetSuperClassesByClass() {
		withClass("Sequencer", new Expect<EIClass>() {
			public void onSuccess(EIClass sequencer) {
				ClientModelManager.INSTANCE.getSuperClasses(sequencer, new Expect<EIClass>() {
					public void onSuccess(EIClass result) {
						// Sequencer's direct parent is Instrument, one level higher than
						// ElectronMicroscope's parent.
						assertEquals(uri("Instrument"), result.getSuperClass().getEntity().getURI());
						assertEquals(uri("Resource"), result.getSuperClass().getSuperClass().getEntity().getURI());
						finishTest();
					}
				});
			}
		});
	}

	public void testGetRootSuperClassByClass() {
		withClass("ElectronMicroscope", new Expect<EIClass>() {
			public void onSuccess(EIClass electron) {
				// A LoggedException thrown by the call itself, rather than passed to onFailure, is
				// turned into a test failure with its message.
				try {
					ClientModelManager.INSTANCE.getRootSuperClass(electron, new Expect<EIClass>() {
						public void onSuccess(final EIClass root) {
							assertEquals(uri("Resource"), root.getEntity().getURI());
							try {
								ClientModelManager.INSTANCE.getRootSuperClass(root, new Expect<EIClass>() {
									public void onSuccess(EIClass rootOfRoot) {
										// The root of a root must be the same object, not merely
										// an equal one.
										assertSame(root, rootOfRoot);
										finishTest();
									}
								});
							} catch (LoggedException e) {
								fail(e.getMessage());
							}
						}
					});
				} catch (LoggedException e) {
					fail(e.getMessage());
				}
			}
		});
	}

	public void testGetRootSuperClassByEntity() {
		delayTestFinish(20000);
		// Only the URI is needed to find a root, so the entity's label is left null.
		ClientModelManager.INSTANCE.getRootSuperClass(new EIEntity(uri("LightMicroscope"), null), new Expect<EIClass>() {
			public void onSuccess(EIClass root) {
				assertEquals(uri("Resource"), root.getEntity().getURI());
				ClientModelManager.INSTANCE.getRootSuperClass(new EIEntity(uri("Discipline"), null), new Expect<EIClass>() {
					public void onSuccess(EIClass discipline) {
						// Discipline has no named superclass, so it is its own root.
						assertEquals(uri("Discipline"), discipline.getEntity().getURI());
						finishTest();
					}
				});
			}
		});
	}

	public void testGetClassAndSuperclasses() {
		delayTestFinish(20000);
		ClientModelManager.INSTANCE.getClassAndSuperclasses(new EIEntity(uri("ElectronMicroscope"), null), new Expect<List<EIClass>>() {
			public void onSuccess(List<EIClass> all) {
				// Four classes come back: index 0 is the nearest parent, index 2 the root and
				// index 3 the class itself. Index 1 is not checked.
				assertEquals(4, all.size());
				assertEquals(uri("Microscope"), all.get(0).getEntity().getURI());
				assertEquals(uri("Resource"), all.get(2).getEntity().getURI());
				assertEquals(uri("ElectronMicroscope"), all.get(3).getEntity().getURI());
				finishTest();
			}
		});
	}

	public void testGetProperties() {
		delayTestFinish(20000);
		// The taxonomy classes are cached first, so the range and restriction classes that come
		// with the properties must be swapped for these instances.
		ClientModelManager.INSTANCE.getClassesInGroup(EIOntConstants.CG_REFERENCED_TAXONOMY, true, new Expect<List<EIClass>>() {
			public void onSuccess(final List<EIClass> taxonomy) {
				ClientModelManager.INSTANCE.getClass(uri("Microscope"), new Expect<EIClass>() {
					public void onSuccess(EIClass microscope) {
						ClientModelManager.INSTANCE.getProperties(microscope, new Expect<EIClass>() {
							public void onSuccess(EIClass result) {
								List<String> names = new ArrayList<String>();
								EIProperty usedIn = null;
								EIProperty resolution = null;
								// Collects every label and keeps the two properties whose
								// restrictions and ranges are checked below.
								for (EIProperty p : result.getProperties()) {
									names.add(p.getEntity().getLabel());
									if (p.getEntity().getURI().equals(uri("usedIn"))) {
										usedIn = p;
									} else if (p.getEntity().getURI().equals(uri("resolution"))) {
										resolution = p;
									}
								}
								Collections.sort(names);
								assertEquals(Arrays.asList("manufacturer", "model number", "resolution", "used in"), names);
								// The cast fails with ClassCastException unless usedIn arrives as
								// an EIObjectProperty. Its first range class must be the very
								// object held in the taxonomy list.
								assertSame(find(taxonomy, "Discipline"), ((EIObjectProperty) usedIn).getRangeList().get(0));
								assertEquals("someValuesFrom", usedIn.getValueRestriction().getType());
								// The restriction's class must likewise be the cached Biology
								// object.
								assertSame(find(taxonomy, "Biology"), usedIn.getValueRestriction().getEIClass());
								// A restriction to a datatype has no class to cache.
								assertEquals("allValuesFrom", resolution.getValueRestriction().getType());
								assertNull(resolution.getValueRestriction().getEIClass());
								finishTest();
							}
						});
					}
				});
			}
		});
	}

	public void testGetEquivalentClasses() {
		withClass("Tool", new Expect<EIClass>() {
			public void onSuccess(EIClass tool) {
				ClientModelManager.INSTANCE.getEquivalentClasses(tool, new Expect<EIClass>() {
					public void onSuccess(EIClass result) {
						List<EIEquivalentClass> equivalents = result.getEquivalentClasses();
						assertEquals(1, equivalents.size());
						assertEquals(Arrays.asList("Instrument", "Software"), names(equivalents.get(0).getEquivalentTo()));
						finishTest();
					}
				});
			}
		});
	}

	public void testDefinitions() {
		delayTestFinish(20000);
		// These objects are made locally with arbitrary flags. getClassDefinitions writes into
		// them, so the assertions read these objects, not the returned list.
		final EIClass resource = new EIClass(new EIEntity(uri("Resource"), null), true, false, true, false);
		final EIClass tool = new EIClass(new EIEntity(uri("Tool"), null), false, true, true, true);
		ClientModelManager.INSTANCE.getClassDefinitions(Arrays.asList(resource, tool), new Expect<List<EIClass>>() {
			public void onSuccess(List<EIClass> classes) {
				assertEquals("Anything a laboratory makes, owns or uses.", resource.getDefinition());
				// A class with no definition in the model gets null.
				assertNull(tool.getDefinition());
				final EIProperty usedIn = new EIProperty(new EIEntity(uri("usedIn"), null));
				final EIProperty modelNumber = new EIProperty(new EIEntity(uri("modelNumber"), null));
				ClientModelManager.INSTANCE.getPropertyDefinitions(Arrays.asList(usedIn, modelNumber), new Expect<List<EIProperty>>() {
					public void onSuccess(List<EIProperty> properties) {
						assertNull(usedIn.getDefinition());
						assertEquals("The maker's number for the model.", modelNumber.getDefinition());
						finishTest();
					}
				});
			}
		});
	}

	public void testGetClassAnnotations() {
		delayTestFinish(20000);
		final EIClass discipline = new EIClass(new EIEntity(uri("Discipline"), null), true, false, false, false);
		final EIClass biology = new EIClass(new EIEntity(uri("Biology"), null), false, true, false, false);
		ClientModelManager.INSTANCE.getClassAnnotations(Arrays.asList(discipline, biology), new Expect<List<EIClass>>() {
			public void onSuccess(List<EIClass> classes) {
				assertEquals(new HashSet<String>(Arrays.asList(EIOntConstants.CG_REFERENCED_TAXONOMY)), discipline.getAnnotations());
				// A class with no group gets an empty set, not null.
				assertTrue(biology.getAnnotations().isEmpty());
				finishTest();
			}
		});
	}

	public void testGetClassSynonyms() {
		delayTestFinish(20000);
		// ClassSynonymsCallback receives the URI back with the synonyms. The synonyms are compared
		// as sets, so their order doesn't matter.
		ClientModelManager.INSTANCE.getClassSynonyms(uri("Microscope"), new ClientModelManager.ClassSynonymsCallback() {
			public void onSuccess(EIURI uri, List<String> synonyms) {
				assertEquals(uri("Microscope"), uri);
				assertEquals(new HashSet<String>(Arrays.asList("scope", "magnifier")), new HashSet<String>(synonyms));
				finishTest();
			}
		});
	}

	public void testIsModelClassURI() {
		delayTestFinish(20000);
		ClientModelManager.INSTANCE.isModelClassURI(uri("Microscope"), new Expect<Boolean>() {
			public void onSuccess(Boolean isClass) {
				// The Boolean answer is unboxed for assertTrue and assertFalse, so a null answer
				// would throw.
				assertTrue(isClass);
				ClientModelManager.INSTANCE.isModelClassURI(uri("Unicorn"), new Expect<Boolean>() {
					public void onSuccess(Boolean isClass) {
						assertFalse(isClass);
						finishTest();
					}
				});
			}
		});
	}

	public void testOneClassObjectPerUri() {
		delayTestFinish(20000);
		ClientModelManager.INSTANCE.getClassesInGroup(EIOntConstants.CG_INSTANCE_CREATE, true, new Expect<List<EIClass>>() {
			public void onSuccess(List<EIClass> classes) {
				final EIClass instrument = find(classes, "Instrument");
				ClientModelManager.INSTANCE.getSuperClasses(uri("Sequencer"), new Expect<EIClass>() {
					public void onSuccess(EIClass sequencer) {
						// The Instrument object from the expanded group answer must be the one
						// linked as Sequencer's parent. This shows the manager keeps one EIClass
						// object per URI across separate calls.
						assertSame(instrument, sequencer.getSuperClass());
						finishTest();
					}
				});
			}
		});
	}

	public void testLoadedListsAreKept() {
		withClass("Instrument", new Expect<EIClass>() {
			public void onSuccess(EIClass instrument) {
				ClientModelManager.INSTANCE.getProperties(instrument, new Expect<EIClass>() {
					public void onSuccess(final EIClass loaded) {
						final List<EIProperty> properties = loaded.getProperties();
						ClientModelManager.INSTANCE.getProperties(loaded, new Expect<EIClass>() {
							public void onSuccess(EIClass again) {
								// A second getProperties on a class whose properties are already
								// loaded must leave the same list in place.
								assertSame(properties, again.getProperties());
								finishTest();
							}
						});
					}
				});
			}
		});
	}

	public void testServerFailureReachesCaller() {
		delayTestFinish(20000);
		// Built locally, because getClass gives no class for a URI outside the model.
		EIClass unicorn = new EIClass(new EIEntity(uri("Unicorn"), null), true, false, false, false);
		ClientModelManager.INSTANCE.getSubClasses(unicorn, new Expect<EIClass>() {
			public void onSuccess(EIClass result) {
				fail("subclasses of a class that is not in the model");
			}
			public void onFailure(Throwable caught) {
				// The server's error must reach the caller's onFailure as a LoggedException whose
				// message names the URI.
				assertTrue(caught instanceof LoggedException);
				assertTrue(caught.getMessage().contains(uri("Unicorn").toString()));
				finishTest();
			}
		});
	}
}
