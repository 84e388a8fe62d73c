package com.wm.adapter.sap.spi;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.info.ResourceAdapterMetadataInfo;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ConnectionDataNodeFactory;
import com.wm.pkg.art.ns.ConnectionDataNodeManager;

/**
 * ConnectionFactory for the <code>EmptyConnection</code> connection.
 * <p><code>EmptyConnection</code> objects do not contain native resources,
 * only public service templates.
 * A factory and a node for this type of connection are created so that the
 * public service templates are known to the IS.</p>
 */
public class EmptyConnectionFactory extends WmManagedConnectionFactory
	implements Constants
{
	/**
	 * Fixed so serialized forms stay compatible across rebuilds of this class.
	 */
	private static final long serialVersionUID = -406405639081415320L;

	// The adapter instance
	private static SAPAdapter _adapter = SAPAdapter.getInstance();

	// Connection node for an "EmptyConnection"
	private static ConnectionDataNode _cn = null;

	/**
	 * Synchronized and guarded by _cn so concurrent callers create and enable the node at most
	 * once per class load.
	 */
	public static final synchronized void createConnectionNode() {
		try {
			// Create connection node
			if (_cn == null) {
				// Create node if not present
				NSName nodeNSName = NSName.create("wm.sap.internal.cs:emptyConnection");
				// Reuses an existing node of that name instead of creating a duplicate.
				NSNode node = Namespace.current().getNode(nodeNSName);
				if (node == null) {
					String adapterTypeName = SAPAdapter.getInstance().getAdapterName();
					String connectionFactoryTypeName = EmptyConnectionFactory.class.getName();
					// The node is not pooled and gets no startup retries, since the connection
					// holds no native resource to retry.
					Object[][] cmp = {{"poolable", "false"}, {"startupRetryCount", "0"}, {"startupBackoffSecs", "10"}};
					ConnectionDataNodeFactory.createNode("wm.sap.internal.cs:emptyConnection",
														 "WmSAP",
														 adapterTypeName,
														 connectionFactoryTypeName,
														 IDataFactory.create(0), // Empty IData (no extended settings)
														 new String[0],			// No configurable parameters
														 IDataFactory.create(cmp) // Connection manager settings
													   );
				}
				// Get & enable the connection node for the emptyConnection
				_cn = ConnectionDataNodeManager.getConnectionDataNode("wm.sap.internal.cs:emptyConnection");
				// A node can exist but be disabled; it is enabled here so the public templates are
				// usable.
				if (!_cn.isEnabled()) {
					Object o[][] =	{
										{"connectionAlias", "wm.sap.internal.cs:emptyConnection"},
										{"connectionState", "enabled"}
									};
					// Enabling goes through the manager by alias rather than on the node object.
					ConnectionDataNodeManager.setConnectionState(IDataFactory.create(o));
				}
			}
		} catch (Exception ex) {
			String message = com.wm.adapter.sap.util.Error.getErrorMessage(100,
											WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, ex);
			// Every failure is turned into an Error, which callers catching only Exception will
			// not intercept.
			throw new ExceptionInInitializerError(message);
		}
	}

	/**
	 * Subject and request info are ignored, since every EmptyConnection is the same.
	 */
	public WmManagedConnection createManagedConnectionObject(javax.security.auth.Subject subject,
															 javax.resource.spi.ConnectionRequestInfo cxRequestInfo)
		throws javax.resource.ResourceException
	{
		return new EmptyConnection();
	}

	/**
	 * Lists only the public templates, in contrast to BasicConnectionFactory, which lists all
	 * supported ones.
	 */
	public void fillResourceAdapterMetadataInfo(
		ResourceAdapterMetadataInfo raMetadataInfo,
		java.util.Locale locale) throws com.wm.adk.error.AdapterException {
		// Fill in supported Templates
		final String[] supportedPublicTemplates = _adapter.getSupportedPublicServiceTemplates();
		for (int i = 0; i < supportedPublicTemplates.length; i++) {
			raMetadataInfo.addServiceTemplate(supportedPublicTemplates[i]);
		}
	}

	public void fillWmDescriptor(com.wm.adk.metadata.WmDescriptor descriptor,
								 java.util.Locale locale)
		throws com.wm.adk.error.AdapterException
	{
		// The full pipeline is passed unwrapped, and the connection name is hidden, since this
		// connection is internal.
		descriptor.setPassFullPipeline(true);
		descriptor.setSignatureWrapped(false);
		descriptor.setShowConnectionName(false);
	}
}
