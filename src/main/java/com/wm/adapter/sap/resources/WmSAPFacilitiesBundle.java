package com.wm.adapter.sap.resources;

import java.util.ListResourceBundle;

/**
 * Maps each numeric logging facility code to its display name, as a resource bundle keyed by the
 * code's decimal string.
 */
public class WmSAPFacilitiesBundle extends ListResourceBundle {

	/**
	 * Contains the facility names for logging in the adapter.
	 */
	static final Object[][] contents = {{String.valueOf(100), "Basic Functionality"},                //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(101), "Administration"},                     //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(102), "JCo Messages"},                       //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(103), "RFC Client Connections"},             //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(104), "RFC Server Connections"},             //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(105), "RFC/BO/IDoc Repository"},             //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(106), "Remote Function Calls"},              //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(107), "BAPI Messages"},                      //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(108), "IDoc Messages"},                      //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(109), "XML Coders"},                         //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(110), "Transactions"},                       //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(111), "Routing"},                            //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(112), "Monitoring"},                         //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(113), "Migration"},                          //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(114), "Transports"},                         //$NON-NLS-1$ //$NON-NLS-2$ UICustom
										{String.valueOf(116), "Adapter Services"},                   //$NON-NLS-1$ //$NON-NLS-2$ UICustom
	                                    {String.valueOf(115), "Notifications"},                      //$NON-NLS-1$ //$NON-NLS-2$ UICustom
                                        {String.valueOf(117), "Metadata"},                           //$NON-NLS-1$ //$NON-NLS-2$ UICustom
                                        {String.valueOf(118), "Cluster Store"}};                     //$NON-NLS-1$ //$NON-NLS-2$ UICustom

	/**
	 * Returns the shared array itself, so callers must not modify it.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
