package com.wm.adapter.sap.spi;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.util.Log;

import java.util.Hashtable;

/**
 * This is an implementation of a connection instance (<code>WmManagedConnection</code>)
 * which is specific to the EmptyConnection class.
 * It contains all private resources in a "pure Java"-sense. This means that no
 * native resources are initialized when this object is created.
 * It holds the public service templates only.
 */
public class EmptyConnection extends BasicConnection
	implements Constants
{
	/**
	 * Filled once when the class loads and shared by every EmptyConnection, so handlers must not
	 * hold per-connection state.
	 */
	private static Hashtable _templateObjects;

	static {
		// Kept outside the loop so the catch block can log the class that failed.
		Class c = null;
		try {
			_templateObjects = new Hashtable();
			ResourceDomainHandler templateObject;
			String[] templateObjectNameList = SAPAdapter.getInstance().getSupportedPublicServiceTemplates();
			// Stops at the first failing template; the entries added before it stay, and later
			// ones are skipped without an exception reaching callers.
			for (int i = 0; i < templateObjectNameList.length; i++) {
				c = Class.forName(templateObjectNameList[i]);
				templateObject = (ResourceDomainHandler) c.newInstance();
				_templateObjects.put(templateObjectNameList[i], templateObject);
			}
		} catch (Exception ex) {
			// If getting the name list or loading the first class fails, c is still null, so the
			// exception message is logged instead of a class name.
			Log.log(2, 100, c != null ? c.getName() : String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * Holds the public service templates only, unlike SAPConnection's map.
	 */
	protected Hashtable getTemplateObjects() {
		return _templateObjects;
	}

	/**
	 * Return true if cleanup is required after the connection is used.
	 * <p>This method must be overriden in subclasses as needed.</p>
	 * <p>This method returns false in the <code>EmptyConnection's</code>
	 * implementation.</p>
	 */
	protected boolean cleanupRequiredAfterConnectionUse() {
		// There is no per-use state to reset, so the pool never has to call cleanup.
		return false;
	}

	/**
	 * Cleanup the connection after use.
	 * <p>This function is called before the connection is disconnected from
	 * the client/application, depending on the answer from
	 * <code>cleanupRequiredAfterConnectionUse()</code>.</p>
	 * <p>This method must be overriden in subclasses as needed.</p>
	 */
	protected void cleanupConnectionAfterUse()
		throws javax.resource.ResourceException
	{
	}

	/**
	 * Return true if initialization is required before any operation can be performed.
	 * <p>This method must be overriden in subclasses as needed.</p>
	 * <p>This method returns false in the <code>EmptyConnection's</code>
	 * implementation.</p>
	 */
	protected boolean initializationRequired() {
		return false;
	}

	/**
	 * Initialize the connection before use.
	 * <p>This function is called for every new connection.</p>
	 * <p>This method must be overriden in subclasses as needed.</p>
	 */
	protected void initializeConnection(javax.security.auth.Subject subject,
										javax.resource.spi.ConnectionRequestInfo cxRequestInfo)
		throws javax.resource.ResourceException
	{
	}

	/**
	 * Destroy the connection.
	 * <p>This function is called before the connection object (this) is destroyed</p>
	 * <p>This method must be overriden in subclasses as needed.</p>
	 */
	protected void destroyConnection()
		throws javax.resource.ResourceException
	{
	}
}
