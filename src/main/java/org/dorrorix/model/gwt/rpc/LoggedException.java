package org.dorrorix.model.gwt.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Serializable exception for server side calls.
 *
 * Replaces the <code>Exception</code> for server side calls
 */
public class LoggedException extends Exception implements IsSerializable {
	
	/**
	 * serialVersionUID is fixed so that serialized forms stay compatible.
	 */
	private static final long serialVersionUID = 6903473005045828230L;

	/**
	 * Constructs a default <code>LoggedException</code>.
	 */
	public LoggedException() {
		// A default message is supplied, so getMessage is never null for this constructor.
		this("An unexpected error occurred");
    }
	
    /**
     * Constructs a LoggedException with the specified detail message.
     * 
     * @param message the detail message. The detail message is saved for 
     *                later retrieval by the {@link #getMessage()} method.
     */
    public LoggedException(String message) {
        // IsSerializable lets GWT RPC carry this exception from the server to the client.
        super(message);
    }

}
