package org.dorrorix.model.gwt.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Set;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEquivalentClass;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

/**
 * Model service interface.
 *
 * GWT requires each method here to have a matching method in ModelServiceAsync: same name and
 * parameters, a trailing AsyncCallback of the return type, and a void return.
 */
@RemoteServiceRelativePath("model")
public interface ModelService extends RemoteService {

	String getVersion() throws LoggedException;

	String getLocalVersion() throws LoggedException;

    /**
     * Get all classes in the specified group.
     * @param groupId groupId define a group of classes
     * @return list of ontology classes
     * @throws LoggedException
     */
    List<EIClass> getClassesInGroup(String groupId) throws LoggedException;
    
    /**
     * With includeSubclasses true, the client never caches the result.
     */
    List<EIClass> getClassesInGroup(String groupId, boolean includeSubclasses) throws LoggedException;

    @Deprecated
    List<EIClass> getTopLevelClasses() throws LoggedException;

    @Deprecated
    List<EIClass> getNonResourceBaseClasses() throws LoggedException;
    
    /**
     * The client treats a null or EIClass.NULL_CLASS result as "not found".
     */
    EIClass getClass(EIURI id) throws LoggedException;

    /**
     * The client expects nearest parent first and root last. An empty or null list means the class
     * has no superclass.
     */
    List<EIClass> getSuperClasses(EIURI resourceURI) throws LoggedException;

    List<EIClass> getSubClasses(EIURI resourceURI) throws LoggedException;

    List<EIProperty> getProperties(EIURI resourceURI) throws LoggedException;

    List<EIEquivalentClass> getEquivalentClasses(EIURI resourceURI) throws LoggedException;
    
    /**
     * The reply must hold one entry per URI in request order, because the client matches by
     * position.
     */
    List<String> getClassDefinitions(List<EIURI> classURIs) throws LoggedException;
    
    List<String> getPropertyDefinitions(List<EIURI> propertyURIs) throws LoggedException;
    
    List<String> getClassSynonyms(EIURI uri) throws LoggedException;
    
    /**
     * One annotation set per URI, in request order.
     */
    List<Set<String>> getClassAnnotations(List<EIURI> classURIs) throws LoggedException;
    
    /**
     * This is the only method that declares no LoggedException.
     */
    boolean isModelClassURI(EIURI eiuri);

}
