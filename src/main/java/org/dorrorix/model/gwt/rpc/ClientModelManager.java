package org.dorrorix.model.gwt.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIEquivalentClass;
import org.dorrorix.model.EIObjectProperty;
import org.dorrorix.model.EIOntConstants;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.EIValueRestriction;

/**
 * This class implements the proxy client-side of the model schema.
 * It enforces use of the async interface for all requests
 * and caches previous requests to avoid server-side roundtrips.
 *
 */
public class ClientModelManager {

    /**
     * Log records from this class appear under the name "ClientModelManager".
     */
    private static final Logger log = Logger.getLogger("ClientModelManager");

    // singleton
    public final static ClientModelManager INSTANCE = new ClientModelManager();

    /**
     * GWT.create builds the RPC proxy for ModelService. Being static, one proxy is shared by every
     * call through INSTANCE.
     */
    private final static ModelServiceAsync modelService = GWT.create(ModelService.class);

    // List by uri, easy to check against
    private final HashMap<EIURI, EIClass> mapIdToClass = new HashMap<EIURI, EIClass>();

    // Lists for specific parts of the model
    private final HashMap<String, List<EIClass>> mapGroupIdToEIClasses = new HashMap<String, List<EIClass>>();

    /**
     * The constructor is private, so INSTANCE is the only instance, and both caches are shared by
     * every caller in the client.
     */
    private ClientModelManager() {
    }
    
    /**
     * This is passed straight through: nothing is cached, so every call reaches the server.
     */
    public void getVersion(final ModelRootAsyncCallback<String> callback) {
    	modelService.getVersion(
                new AsyncCallback<String>() {
                    public void onFailure(Throwable caught) {
                    	callback.onFailure(caught);
                    }
                    public void onSuccess(String result) {
                    	callback.onSuccess(result);
                    }
                }        
            );    	
    }

    /**
     * Delegates with includeSubclasses false, so the result is stored in the group cache.
     */
    public void getClassesInGroup(String groupId, final ModelRootAsyncCallback<List<EIClass>> callback) {
        getClassesInGroup(groupId, false, callback);
    }

    /**
     * A cached list is used only when includeSubclasses is false. Requests that include subclasses
     * always go to the server and are never stored, even under a groupId that is already cached.
     */
    public void getClassesInGroup(final String groupId, boolean includeSubclasses, final ModelRootAsyncCallback<List<EIClass>> callback) {

        final List<EIClass> listEIClasses = mapGroupIdToEIClasses.get(groupId);

        // Note: this is for cached classes only. We will never cache classes plus all subclasses as this
        // defeats the purpose of groups and will likely result in the retrieval of a sizeable amount of data.
        if (listEIClasses != null && !includeSubclasses) {
            // Even on a cache hit, the callback is queued instead of called here, so it never runs
            // before this method returns. That matches the timing of the server path.
            DeferredCommand.addCommand(
                    new Command() {
                        public void execute() {
                            // This hands out the same list object that is held in the cache, so a
                            // caller that changes it changes the cached entry.
                            callback.onSuccess( listEIClasses );
                        }
                    }
            );

        } else {

            modelService.getClassesInGroup(groupId, includeSubclasses,
                new AsyncCallback<List<EIClass>>() {
                    public void onFailure(Throwable caught) {
                        log.log(Level.SEVERE, "Failure retrieving classes in group: " + groupId, caught);
                        callback.onFailure(caught);
                    }
                    public void onSuccess(List<EIClass> result) {
                        // Each returned class is swapped for the instance already cached under its
                        // URI. This keeps one EIClass object per URI, so subclasses, superclasses
                        // or properties filled in on it are seen by every holder.
                        List<EIClass> cacheResults = new ArrayList<EIClass>(result.size());
                        // this is to cache the class
                        for (EIClass c : result) {
                            cacheResults.add(getCachedClass(c));
                        }
                        
                        /* We don't cache results if the retrieval is for classes plus all subclasses. */
                        if (!includeSubclasses) {
                        	// If two requests for the same group miss the cache, both reach the
                        	// server, and whichever response arrives last replaces the stored
                        	// list.
                        	mapGroupIdToEIClasses.put(groupId, cacheResults);
                        }
                        callback.onSuccess( cacheResults );
                    }
                }
            );

        }

    }

    /**
     * @deprecated Retrieves the classes in the instance-create group; use
     * {@link #getClassesInGroup(String, ModelRootAsyncCallback)} instead.
     */
    @Deprecated
    public void getTopLevelClasses(final ModelRootAsyncCallback<List<EIClass>> callback) {

        // This uses the same cache key as getClassesInGroup(CG_INSTANCE_CREATE, ...), so either
        // method can fill the entry the other reads.
        String groupId = EIOntConstants.CG_INSTANCE_CREATE;
        final List<EIClass> listEIClasses = mapGroupIdToEIClasses.get(groupId);
        if (listEIClasses != null) {
            DeferredCommand.addCommand(
                    new Command() {
                        public void execute() {
                            callback.onSuccess( listEIClasses );
                        }
                    }
            );

        } else {

        	// This uses the one-argument server call, but the result lands in the same map that
        	// getClassesInGroup fills.
        	modelService.getClassesInGroup(groupId,
                new AsyncCallback<List<EIClass>>() {
                    public void onFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }
                    public void onSuccess(List<EIClass> result) {
                        List<EIClass> cacheResults = new ArrayList<EIClass>(result.size());
                        // this is to cache the class
                        for (EIClass c : result) {
                        	cacheResults.add( getCachedClass(c) );
                        }
                        mapGroupIdToEIClasses.put(groupId, cacheResults);
                        callback.onSuccess(cacheResults);
                    }
                }
            );

        }

    }

	/**
	 * @deprecated Retrieves the classes in the referenced-taxonomy group; use
	 * {@link #getClassesInGroup(String, ModelRootAsyncCallback)} instead.
	 */
	@Deprecated
	public void getNonResourceClasses(final ModelRootAsyncCallback<List<EIClass>> callback) {

        // This shares its cache entry with getClassesInGroup(CG_REFERENCED_TAXONOMY, ...).
        String groupId = EIOntConstants.CG_REFERENCED_TAXONOMY;
        final List<EIClass> listEIClasses = mapGroupIdToEIClasses.get(groupId);
        if (listEIClasses != null) {
            DeferredCommand.addCommand(
                    new Command() {
                        public void execute() {
                            callback.onSuccess( listEIClasses );
                        }
                    }
            );

        } else {

        	modelService.getClassesInGroup(groupId,
                new AsyncCallback<List<EIClass>>() {
                    public void onFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }
                    public void onSuccess(List<EIClass> result) {
                        List<EIClass> cacheResults = new ArrayList<EIClass>(result.size());
                        // this is to cache the class
                        for (EIClass c : result) {
                        	cacheResults.add( getCachedClass(c) );
                        }
                        mapGroupIdToEIClasses.put(groupId, cacheResults);
                        callback.onSuccess(cacheResults);
                    }
                }
            );

        }

    }

    /**
     * Retrieve a class from the model
     * @param id class URI to retrieve
     * @param callback receives the matching class, or a failure if the class was not found
     */
    public void getClass(EIURI id, final ModelRootAsyncCallback<EIClass> callback) {

        // getCachedClass never stores a null value, so containsKey and a non-null get agree.
        if ( mapIdToClass.containsKey( id )) {
            DeferredCommand.addCommand(
                new Command() {
                    public void execute() {
                        callback.onSuccess( mapIdToClass.get(id) );
                    }
                }
            );

        } else {
            // fetch
        	modelService.getClass(id,
                new AsyncCallback<EIClass>() {
                    public void onFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }
                    public void onSuccess(EIClass result) {
                    	// The server's NULL_CLASS marker counts the same as null. Neither is
                    	// cached, so a later request for the same URI goes to the server again.
                    	if ((result == null) || EIClass.NULL_CLASS.equals(result)) {
                    		callback.onFailure(new LoggedException("Class was not found in model"));
                    		return;
                    	}
                        callback.onSuccess( getCachedClass(result) );
                    }
                }
            );
        }

    }


    /**
     * Get subclasses for the given EIClass.
     * Retrieves subclasses from the server if needed, and sets them directly
     * into the EIClass object.
     *
     * @param resource resource to set subclasses into
     * @param callback async callback that is executed after subclasses retrieved
     */
    public void getSubClasses(final EIClass resource, final ModelRootAsyncCallback<EIClass> callback) {
        // This fetches only when the class reports subclasses and none are set yet. Once set, even
        // to an empty list, later calls answer from the object without a request.
        if ( resource.hasSubClass() && resource.getSubClasses() == null ) {
            modelService.getSubClasses(resource.getEntity().getURI(),
                new AsyncCallback<List<EIClass>>() {
                    public void onFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }
                    public void onSuccess(List<EIClass> result) {
                        List<EIClass> cacheResults = new ArrayList<EIClass>(result.size());
                        // this is to cache the class
                        for (EIClass c : result) {
                            cacheResults.add( getCachedClass(c) );
                        }
                        // The subclasses are set on the object passed in. That is the shared
                        // instance only if the caller obtained it from this cache.
                        resource.setSubClasses( cacheResults );
                        callback.onSuccess( resource );
                    }
                }
            );
        } else {
            // execute callback and return
            DeferredCommand.addCommand(
                    new Command() {
                        public void execute() {
                            callback.onSuccess( resource );
                        }
                    }
            );

        }
    }


    /**
     * Get parents in path.
     *
     * Only gets full path once.
     * 
     * @param resourceURI resource to get parents for
     * @param callback async callback that is executed after superclasses retrieved
     */
    public void getSuperClasses(final EIURI resourceURI, final ModelRootAsyncCallback<EIClass> callback) {

        // On a cache hit the walk starts at once. On a miss, getClass runs first and the class is
        // cached before the walk.
        final EIClass resourceClass = mapIdToClass.get(resourceURI);
        if (resourceClass != null) {
            getSuperClasses(resourceClass, callback);
        } else {
            getClass(resourceURI, new ModelRootAsyncCallback<EIClass>() {
				public void onSuccess(EIClass result) {
                    getSuperClasses(getCachedClass(result), callback);
				}
				public void onFailure(Throwable caught) {
					callback.onFailure(caught);
				}
            });
        }
    }


    /**
     * Get parents in path.
     *
     * Only gets full path once.
     * 
     * @param resource resource to get parents for
     * @param callback async callback that is executed after superclasses retrieved
     */
    public void getSuperClasses(final EIClass resource, final ModelRootAsyncCallback<EIClass> callback) {

        // We start each get parent search from a reference of the current resource
        // and walk upwards, filling in the parent in the child
        EIClass needsSuperClass = resource;

        // The walk climbs the linked superclasses and stops at the first class that reports a
        // superclass but has none set. For A->B where B's parent is unset, it stops at B, and one
        // request fills in B's ancestors.
        while (needsSuperClass != null) {
            if ( !needsSuperClass.hasSuperClass() ) {
                needsSuperClass = null;

            } else if (needsSuperClass.getSuperClass() == null ) {
                // we need to request (looping statement ends with break)
                break;

            } else {
                needsSuperClass = needsSuperClass.getSuperClass();
            }
        }

        // A null here means the chain was complete up to a class with no superclass, so no request
        // is needed.
        if ( needsSuperClass == null ) {
            // execute callback and return
            DeferredCommand.addCommand(
                    new Command() {
                        public void execute() {
                            callback.onSuccess( resource );
                        }
                    }
            );

        } else {

            // need to make a request for the targetClass's parents
            // but need a final reference to pass along
            final EIClass targetClass = needsSuperClass;
	        // Only the ancestors of the first gap are requested; links below it are already in
	        // place and are not fetched again.
	        modelService.getSuperClasses(targetClass.getEntity().getURI(),
	            new AsyncCallback<List<EIClass>>() {
	                public void onFailure(Throwable caught) {
	                    callback.onFailure(caught);
	                }
	                public void onSuccess(List<EIClass> result) {
	                    // walk down the results and add in each parent
	                    EIClass cacheChild = targetClass; // start from the target so its reference is kept
	                    // The loop treats the list as ordered from the nearest parent up to the
	                    // root. For target B and result [C, D], it links B->C->D.
	                    for (EIClass parent : result) {
	                        // this is to cache the class in case it was not already in cache
	                        EIClass cacheParent = getCachedClass(parent);
	                        // This overwrites any superclass link already set on the cached
	                        // parent.
	                        cacheChild.setSuperClass( cacheParent );
	                        cacheChild = cacheParent;
	                    }
	                    // execute original callback
	                    callback.onSuccess( resource );
	                }
	            }
	        );

        }
    }

    /**
     * Get the root superclass for the given EIClass.
     * Retrieves superclasses from the server if needed.
     *
     * @param eclass class to get the root superclass for
     * @param callback async callback that is executed with the root superclass
     */
    public void getRootSuperClass(final EIClass eclass, final ModelRootAsyncCallback<EIClass> callback) throws LoggedException
    {

        if (eclass == null || eclass.getEntity() == null || (eclass.getEntity().getURI() == null || eclass.getEntity().getURI().equals(EIURI.NULL_EIURI)))
            return;

        // A class without a superclass is its own root. Here the callback runs before this method
        // returns, unlike the queued cache hits elsewhere.
        if (!eclass.hasSuperClass()) {
            callback.onSuccess(eclass);
            return;
        }

        // This always queries the server and ignores superclass links already cached on eclass.
        modelService.getSuperClasses(eclass.getEntity().getURI(),
                new AsyncCallback<List<EIClass>>() {
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }

            public void onSuccess (List<EIClass> result) {
                if (result == null || result.size() == 0) {
                    /*
                     * This means the original class is the root superclass.
                     */
                    callback.onSuccess(getCachedClass(eclass));
                } else {
                    // The last element is taken as the root, matching the nearest-parent-first
                    // order the superclass walk relies on.
                    callback.onSuccess(getCachedClass(result.get(result.size() - 1)));
                }
            }
        });
    }


    
    
    /**
     * Get directly defined and inherited properties for the given EIClass.
     * Retrieves properties from the server if needed, and sets them directly
     * into the EIClass object.
     *
     * @param resource resource to set properties into
     * @param callback async callback that is executed after properties retrieved
     */
    public void getProperties(final EIClass resource, final ModelRootAsyncCallback<EIClass> callback) {
        // Properties are loaded once per class object. A list that is already set, even an empty
        // one, skips the server.
        if ( resource.hasProperty() && resource.getProperties() == null ) {

        	modelService.getProperties(resource.getEntity().getURI(),
                new AsyncCallback<List<EIProperty>>() {
                    public void onFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }
                    public void onSuccess(List<EIProperty> result) {

                        // this is to cache the any attached restriction classes
                        resource.setProperties( getCachedProperties(result) );

                        callback.onSuccess( resource );
                    }
                }
            );

        } else {
            // execute callback and return
            DeferredCommand.addCommand(
                    new Command() {
                        public void execute() {
                            callback.onSuccess( resource );
                        }
                    }
            );

        }
    }

    /**
     * Get defined equivalent classes for the given EIClass.
     * Retrieves them from the server if needed, and sets them directly
     * into the EIClass object.
     *
     * @param resource resource to set equivalent classes into
     * @param callback async callback that is executed after equivalent classes retrieved
     */
    public void getEquivalentClasses(final EIClass resource, final ModelRootAsyncCallback<EIClass> callback) {

        // Equivalent classes follow the same load-once rule as properties and subclasses.
        if ( resource.hasEquivalentClass() && resource.getEquivalentClasses() == null ) {

        	modelService.getEquivalentClasses(resource.getEntity().getURI(),
                new AsyncCallback<List<EIEquivalentClass>>() {
                    public void onFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }
                    public void onSuccess(List<EIEquivalentClass> result) {

                        // this is to cache any attached classes
                        resource.setEquivalentClasses( getCachedEquivalents(result) );

                        callback.onSuccess( resource );
                    }
                }
            );

        } else {
            // execute callback and return
            DeferredCommand.addCommand(
                    new Command() {
                        public void execute() {
                            callback.onSuccess( resource );
                        }
                    }
            );

        }
    }
    
    
    public void getClassDefinitions(final List<EIClass> classList, final ModelRootAsyncCallback<List<EIClass>> callback) {
        // URIs are sent in classList order, and the reply is matched by position. The server must
        // return one entry per URI in that order, or result.get throws IndexOutOfBoundsException.
        ArrayList<EIURI> classURIList = new ArrayList<EIURI>(classList.size());
        for (EIClass clazz : classList) {
            classURIList.add(clazz.getEntity().getURI());
        }
                
    	modelService.getClassDefinitions(classURIList, 
                new AsyncCallback<List<String>>() {
                    public void onFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }
                    public void onSuccess(List<String> result) {
                    	int index = 0;
                    	for (EIClass clazz : classList) {
                    		// Definitions are written onto the passed objects, which are not
                    		// swapped for cached instances.
                    		clazz.setDefinition(result.get(index++));
                    	}
                        callback.onSuccess(classList);
                    }
                }        
            );    	
    }
    
    public void getPropertyDefinitions(final List<EIProperty> propertyList, final ModelRootAsyncCallback<List<EIProperty>> callback) {
        // The reply is matched to propertyList by position, as with class definitions.
        ArrayList<EIURI> propURIList = new ArrayList<EIURI>(propertyList.size());
        for (EIProperty prop : propertyList) {
            propURIList.add(prop.getEntity().getURI());
        }
                
    	modelService.getPropertyDefinitions(propURIList, 
                new AsyncCallback<List<String>>() {
                    public void onFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }
                    public void onSuccess(List<String> result) {
                    	int index = 0;
                    	for (EIProperty prop : propertyList) {
                    		prop.setDefinition(result.get(index++));
                    	}
                        callback.onSuccess(propertyList);
                    }
                }        
            );  
    }
    
    public void getClassAnnotations(final List<EIClass> classList, final ModelRootAsyncCallback<List<EIClass>> callback) {
        // The reply holds one annotation set per URI, matched by position in classList.
        ArrayList<EIURI> classURIList = new ArrayList<EIURI>(classList.size());
        for (EIClass clazz : classList) {
            classURIList.add(clazz.getEntity().getURI());
        }
        
    	modelService.getClassAnnotations(classURIList, 
                new AsyncCallback<List<Set<String>>>() {
                    public void onFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }

					public void onSuccess(List<Set<String>> result) {
                    	int index = 0;
                    	for (EIClass clazz : classList) {
                    		clazz.setAnnotations(result.get(index++));
                    	}
                        callback.onSuccess(classList);						
					}
                }        
            );  
    }
    
    /**
     * This callback has no failure method. getClassSynonyms drops server failures, so the callback
     * runs only on success.
     */
    public interface ClassSynonymsCallback {
        public void onSuccess(final EIURI uri, final List<String> synonyms);    	
    }

    public void getClassSynonyms(final EIURI uri, final ClassSynonymsCallback callback) {
        modelService.getClassSynonyms(uri, 
                new AsyncCallback<List<String>>() {
                    public void onFailure(Throwable caught) {
                        // eat failures.
                    }
                    public void onSuccess(List<String> result) {
                        // since async we have to return the uri
                    	callback.onSuccess(uri, result);
                    }
                }        
            );    	
    }
	
    
    /**
     * Cache helper method to substitute ref for range class and restriction
     */
    private List<EIProperty> getCachedProperties(List<EIProperty> propList) {
        // Range classes are replaced inside each property's own list, and the same propList is
        // returned, not a copy.
        for (EIProperty p : propList) {

        	/* 
        	 *  Object properties
        	 */
            if (p instanceof EIObjectProperty) {
                EIObjectProperty op = (EIObjectProperty) p;
                List<EIClass> cList = op.getRangeList();
                for (int i = 0; i < cList.size(); i++) {
                    cList.set(i, getCachedClass(cList.get(i)));
                }
            }

            
            /*
             * Restriction
             */
            EIValueRestriction restriction = p.getValueRestriction();
            if (restriction != null && restriction.getEIClass() != null) {
                // A new restriction is built with the same type and URI but the cached class, and
                // it replaces the old one on the property.
                EIValueRestriction cachedRestriction = new EIValueRestriction(restriction.getType(), restriction.getURI(), getCachedClass(restriction.getEIClass()));
                p.setValueRestriction(cachedRestriction);
            }
        }
        return propList;
    }

    /**
     * Cache helper method to substitute ref for equivalent class
     */
    private List<EIEquivalentClass> getCachedEquivalents(List<EIEquivalentClass> equivList) {
        // Each equivalent class is replaced in place by its cached instance, and the same list is
        // returned.
        for (EIEquivalentClass e : equivList) {
            List<EIClass> cList = e.getEquivalentTo();
            for (int i = 0; i < cList.size(); i++) {
                cList.set(i, getCachedClass(cList.get(i)));
            }
        }
        return equivList;
    }

    /**
     * Cache helper method.
     */
    private EIClass getCachedClass(EIClass c) {
        // The first instance stored for a URI wins. Later copies from the server are dropped, and
        // nothing in them is merged into the cached object.
        if (mapIdToClass.containsKey( c.getEntity().getURI() )) {
            return mapIdToClass.get( c.getEntity().getURI() );
        } else {
            mapIdToClass.put(c.getEntity().getURI(), c);
            return c;
        }
    }
    
    
    /**
     * Passed straight to the server, with no caching.
     */
    public void isModelClassURI(EIURI eiuri, AsyncCallback<Boolean> callback) {
    	modelService.isModelClassURI(eiuri, callback);
    	
    }
    
    /**
     * Nothing here touches the cache. The list holds the superclasses followed by the class
     * itself, fetched with two calls in sequence; a failure in either reaches the callback.
     */
    public void getClassAndSuperclasses(final EIEntity eiEntity, final AsyncCallback<List<EIClass>> callback) {
    	modelService.getSuperClasses(eiEntity.getURI(), new AsyncCallback<List<EIClass>>() {

			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
				
			}

			public void onSuccess(final List<EIClass> result) {
				
				final List<EIClass> all;
				// if result null create a new list
				if (result == null) {
					// Capacity 1 fits the single class added below.
					all = new ArrayList<EIClass>(1);
				} else {
					// When the server sent a list, the class is appended to that same list.
					all = result;
				}
				
				
				modelService.getClass(eiEntity.getURI(), new AsyncCallback<EIClass>() {

					public void onFailure(Throwable caught) {
						callback.onFailure(caught);
					}

					public void onSuccess(EIClass eiClass) {
						all.add(eiClass);
						callback.onSuccess(all);
					}
					
				});
				
			}
    	});
    }
    
    /**
     * Unlike the EIClass overload, this one never reads or fills the cache. An empty superclass
     * list means the entity is its own root, which needs a second call to fetch it.
     */
    public void getRootSuperClass(final EIEntity eiEntity, final AsyncCallback<EIClass> callback) {
    	modelService.getSuperClasses(eiEntity.getURI(), new AsyncCallback<List<EIClass>>() {

			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			public void onSuccess(final List<EIClass> result) {
				
				
				if ((result == null) || (result.isEmpty())) {
					
					// The top class for the given entityURI could be itself!
					modelService.getClass(eiEntity.getURI(), new AsyncCallback<EIClass>() {

						public void onFailure(Throwable caught) {
							callback.onFailure(caught);
						}

						public void onSuccess(EIClass result) {
							callback.onSuccess(result);
							
						}
						
					});
					
				
				} else {
					callback.onSuccess(result.get(result.size() - 1));
				}
			}
    	});
    }
     
 

}
