package com.wm.adapter.sap.spi;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.metadata.ResourceDomainHandler;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is an abstract class that extends <code>WmManagedConnection</code>
 * It implements a connection instance (WmManagedConnection) which is common
 * to all connections.
 */
public abstract class BasicConnection extends WmManagedConnection
	implements Constants
{
	// The system for this connection.
	protected SAPSystem sapSystem = null;

	/**
	 * Null until a subclass assigns it; SAPConnection sets it in its constructor and rejects a
	 * null system, but EmptyConnection never sets it.
	 */
	public final SAPSystem getSAPSystem() {
		return sapSystem;
	}

	/**
	 * Registers the resource domains related to
	 * this connection instance.
	 *
	 * @param		wmAdapterAccess		An instance of WmAdapterAccess to register the Resource Domain.
	 */
	public void registerResourceDomain(WmAdapterAccess wmAdapterAccess)
		throws AdapterException
	{
		try {
			// Keys are template class names; each handler registers its own domains against this
			// connection, and the first failure stops the loop and is rethrown as one
			// AdapterException.
			Enumeration templates = getTemplateObjects().keys();
			while (templates.hasMoreElements()) {
				ResourceDomainHandler templateObject = (ResourceDomainHandler)
						getTemplateObjects().get((String) templates.nextElement());
				// The null third argument is passed through as-is for every template.
				templateObject.registerResourceDomain(this, wmAdapterAccess, null);
			}
		} catch (Exception ex) {
			throw com.wm.adapter.sap.util.Error.createAdapterException(101,
									WmSAPExceptionBundle.ADMIN_ERROR_ON_REGISTER_RESOURCE_DOMAIN, ex);
		}
		return;
	}

	/**
	 * Looks up the values of a resource domain.
	 *
	 * @param		serviceName							string, Service name
	 * @param		resourceDomainName			string, Resource domain name
	 * @param		resourceDomainFields		String[][], Resource domain fields
	 *
	 * @return	ResourceDomainValues[], An array of resourceDomainValue instances.
	 *
	 * @throws	AdapterException				If an exception occurs during this operation.
	 */
	public ResourceDomainValues[] adapterResourceDomainLookup(String serviceName, String resourceDomainName, String[][] resourceDomainFields)
		throws AdapterException
	{
		try {
			// An unknown serviceName gives a null handler, and the resulting NullPointerException
			// is caught and reported as error 101 rather than returning null.
			ResourceDomainHandler templateObject = (ResourceDomainHandler) getTemplateObjects().get(serviceName);
			// Lookups go to the shared handler with this connection's system, so one handler
			// instance serves every connection of the class.
			return templateObject.adapterResourceDomainLookup(sapSystem, resourceDomainName, resourceDomainFields);
		} catch (Throwable t) {
			throw com.wm.adapter.sap.util.Error.createAdapterException(101,
									WmSAPExceptionBundle.ADMIN_ERROR_ON_RECEIVING_SERVICE_OBJECT, t);
		}
	}

	/**
	 * Check a value against a resource domain
	 *
	 * @param		serviceName							string, Service name
	 * @param		resourceDomainName			string, Resource domain name
	 * @param		selectedFields					String[][], Selected fields
	 * @param		valueToCheck						string, Value to be checked
	 *
	 * @return	Boolean, true if valid, false if not valid.
	 *
	 * @throws	AdapterException				If an exception occurs during this operation.
	 */
	public Boolean adapterCheckValue(String serviceName, String resourceDomainName, String[][] selectedFields, String valueToCheck)
		throws AdapterException
	{
		try {
			// As in the lookup, an unregistered serviceName surfaces as an AdapterException, never
			// as false.
			ResourceDomainHandler templateObject = (ResourceDomainHandler) getTemplateObjects().get(serviceName);
			return templateObject.adapterCheckValue(sapSystem, resourceDomainName, selectedFields, valueToCheck);
		} catch (Throwable t) {
			throw com.wm.adapter.sap.util.Error.createAdapterException(101,
									WmSAPExceptionBundle.ADMIN_ERROR_ON_RECEIVING_SERVICE_OBJECT, t);
		}
	}

	/**
	 * Subclasses return a map from template class name to handler, shared by all instances of that
	 * subclass.
	 */
	protected abstract Hashtable getTemplateObjects();
}
