package com.wm.adapter.sap.spi;

import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.metadata.MetadataConstants;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.error.AdapterException;
import com.wm.adk.info.ResourceAdapterMetadataInfo;
import com.wm.adk.metadata.WmDescriptor;

import java.util.Locale;

/**
 * The SAP connection factory.
 */
public abstract class BasicConnectionFactory extends WmManagedConnectionFactory
	implements MetadataConstants
{
	/**
	 * Resolved once at class load, so the adapter singleton must exist before this factory class
	 * is first used.
	 */
	private static SAPAdapter _adapter = SAPAdapter.getInstance();

	// Logging the transaction status
	protected boolean logTransactionStatus = true;
	// Store RFC or message bodies in SAP event
	protected boolean storeMsgBody = true;

	//Setter methods for attributes
	public void setLogTransactionStatus(String blnLogTransactionStatus) {
		// The stored flag is a boolean; the string form is converted only at these setter and
		// getter boundaries.
		logTransactionStatus = SAPAdapterUtil.onOff(blnLogTransactionStatus);
	}

	public void setStoreMsgBody(String blnStoreMsgBody) {
		storeMsgBody = SAPAdapterUtil.onOff(blnStoreMsgBody);
	}

	//Getter methods for attributes
	public String getLogTransactionStatus() {
		return SAPAdapterUtil.onOff(logTransactionStatus);
	}

	/** Returns whether the RFC or message bodies are stored in SAP events. */
	public String getStoreMsgBody() {
		return SAPAdapterUtil.onOff(storeMsgBody);
	}

	/**
	 * Advertises every service template the adapter supports, in the order the adapter returns
	 * them.
	 */
	public void fillResourceAdapterMetadataInfo(ResourceAdapterMetadataInfo raMetadataInfo, Locale locale)
		throws AdapterException
	{
		// Fill in supported Transactions
		final String[] supportedTransactions = _adapter.getSupportedServiceTemplates();

		for (int i=0; i<supportedTransactions.length; i++) {
			raMetadataInfo.addServiceTemplate(supportedTransactions[i]);
		}
	}

	public void fillWmDescriptor(WmDescriptor descriptor, Locale locale)
		throws AdapterException
	{
		// Create "txnProperties" group properties
		descriptor.createGroup("txnProperties", new String[] {"logTransactionStatus"});
		// Set valid values
		descriptor.setValidValues("logTransactionStatus", SAPAdapterUtil.onOff());
		// storeMsgBody gets valid values but is not put in the "txnProperties" group, which holds
		// only logTransactionStatus.
		descriptor.setValidValues("storeMsgBody", SAPAdapterUtil.onOff());

		// Descriptions are applied after groups and valid values are defined, in the caller's
		// locale.
		descriptor.setDescriptions(SAPAdapter.getInstance().getAdapterResourceBundleManager(), locale);
	}

	/**
	 * Return the transaction support level supported by this
	 * adapter connection factory.
	 */
	public int queryTransactionSupportLevel() {
		// The factory reports a fixed support level of 2 regardless of connection settings.
		return 2;
	}
}
