package org.dorrorix.model.gwt.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.logging.Logger;

/**
 * Simple interface add on that allows easy use when only interested in success
 *
 *
 */
public abstract class ModelRootAsyncCallback<T> implements AsyncCallback<T> {
    private static final Logger log = Logger.getLogger("ModelRootAsyncCallback");

	/**
	 * By default, failures are only logged at info level. Subclasses override this method to react
	 * to them.
	 */
	public void onFailure(Throwable caught) {
        log.info("Caught exception in async callback: " + caught.getMessage());
	}

	abstract public void onSuccess(T result);
	
}
