/*
 * Starts four requests on ClientModelManager.INSTANCE from onModuleLoad, none waiting for another,
 * since no call sits inside another's callback. Each callback adds one Label per result to the
 * page element named after its request. Only the Unicorn request overrides onFailure; the other
 * three leave failures to ModelRootAsyncCallback.
 */
package org.dorrorix.example.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIOntConstants;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.gwt.rpc.ClientModelManager;
import org.dorrorix.model.gwt.rpc.ModelRootAsyncCallback;

/**
 * Shows what ClientModelManager reads from the model server.
 */
public class Example implements EntryPoint {

	private static final String NS = "http://dorrorix.org/ontology/model#";

	public void onModuleLoad() {
		ClientModelManager.INSTANCE.getVersion(new ModelRootAsyncCallback<String>() {
			public void onSuccess(String version) {
				show("version", version);
			}
		});
		ClientModelManager.INSTANCE.getClassesInGroup(EIOntConstants.CG_INSTANCE_CREATE, new ModelRootAsyncCallback<List<EIClass>>() {
			public void onSuccess(List<EIClass> classes) {
				for (EIClass c : classes) {
					show("classes", c.getEntity().getLabel() + " (" + c.getEntity().getURI() + ")");
				}
			}
		});
		ClientModelManager.INSTANCE.getSuperClasses(EIURI.create(NS + "ElectronMicroscope"), new ModelRootAsyncCallback<EIClass>() {
			public void onSuccess(EIClass c) {
				String chain = c.getEntity().getLabel();
				// Follows getSuperClass links until null and appends each parent's label after " <
				// ", so the text reads from the class itself up to its root.
				for (EIClass parent = c.getSuperClass(); parent != null; parent = parent.getSuperClass()) {
					chain += " < " + parent.getEntity().getLabel();
				}
				show("superclasses", chain);
			}
		});
		ClientModelManager.INSTANCE.getClass(EIURI.create(NS + "Unicorn"), new ModelRootAsyncCallback<EIClass>() {
			public void onSuccess(EIClass c) {
				show("failure", "found " + c.getEntity().getLabel());
			}
			public void onFailure(Throwable caught) {
				show("failure", NS + "Unicorn: " + caught.getMessage());
			}
		});
	}

	private static void show(String id, String text) {
		// The host page needs elements with the ids version, classes, superclasses and failure.
		// RootPanel.get gives null for an id it can't find, and add would then throw.
		RootPanel.get(id).add(new Label(text));
	}
}
