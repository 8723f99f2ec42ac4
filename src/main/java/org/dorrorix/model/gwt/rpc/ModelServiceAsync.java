/*
 * Declares the callback form of each model call; ClientModelManager obtains an implementation
 * through GWT.create(ModelService.class) and sends every request through it, caching the classes
 * it gets back.
 */
package org.dorrorix.model.gwt.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Set;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEquivalentClass;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

/**
 * Async model service interface.
 *
 * Each method mirrors ModelService, with the return value delivered through the trailing
 * callback.
 */
public interface ModelServiceAsync {

	void getVersion(AsyncCallback<String> callback);

	void getLocalVersion(AsyncCallback<String> callback);

    /**
     * Get all classes in the specified group.
     * @param groupId groupId define a group of classes
     * @param callback
     */
    void getClassesInGroup(String groupId, AsyncCallback<List<EIClass>> callback);

    /**
     * When includeSubclasses is true, the manager does not cache the returned list under the group
     * id.
     */
    void getClassesInGroup(String groupId, boolean includeSubclasses, AsyncCallback<List<EIClass>> callback);

    @Deprecated
    void getTopLevelClasses(AsyncCallback<List<EIClass>> callback);

    @Deprecated
    void getNonResourceBaseClasses(AsyncCallback<List<EIClass>> callback);
    
    void getClass(EIURI id, AsyncCallback<EIClass> callback);

    /**
     * The manager reads this list from the direct parent upward, linking each entry as superclass
     * of the one before and taking the last entry as the root.
     */
    void getSuperClasses(EIURI resourceURI, AsyncCallback<List<EIClass>> callback);

    void getSubClasses(EIURI resourceURI, AsyncCallback<List<EIClass>> callback);

    void getProperties(EIURI resourceURI, AsyncCallback<List<EIProperty>> callback);

    void getEquivalentClasses(EIURI resourceURI, AsyncCallback<List<EIEquivalentClass>> callback);
    
    /**
     * Definitions are matched to classes by position, so the result needs one entry per URI, in
     * order.
     */
    void getClassDefinitions(List<EIURI> classURIs, AsyncCallback<List<String>> callback);
    
    void getPropertyDefinitions(List<EIURI> propertyURIs, AsyncCallback<List<String>> callback);
    
    void getClassSynonyms(EIURI uri, AsyncCallback<List<String>> callback);
    
    void getClassAnnotations(List<EIURI> classURIs, AsyncCallback<List<Set<String>>> callback);
    
    void isModelClassURI(EIURI eiuri, AsyncCallback<Boolean> callback) ;
}
