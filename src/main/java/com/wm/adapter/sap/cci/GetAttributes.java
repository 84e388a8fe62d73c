/*
 * Defines a client service that returns the connection's attributes. The constructor sets the
 * request signature to the base client request and declares a reply of 22 string fields under
 * "rfcAttributes". init names the request after the connection's SAP system alias. process then
 * has the connection write the attributes into the pipeline.
 */
package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.metadata.ResourceDomainPub;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adk.error.AdapterException;

/**
 * This service returns the attributes of the connection (the JCo attributes
 * of its destination) in the record "rfcAttributes".
 */
public class GetAttributes extends PublicClientService implements Constants
{
    private static final long serialVersionUID = 2740154853690114312L;

    public GetAttributes()
    {
        ((ResourceDomainPub)template).requestSignature = ResourceDomainPub.Metadata.baseClientRequest;

        // the fields that the connection writes into "rfcAttributes", all strings
        String[] names = { "destination", "ownHost", "partnerHost", "systemNumber", "systemID", "client",
            "user", "language", "ISOLanguage", "ownCodepage", "partnerCodepage", "ownRelease",
            "partnerRelease", "kernelRelease", "partnerType", "trace", "rfcRole", "ownType",
            "CPICConversationID", "encoding", "charset", "bytesPerChar" };
        // The reply signature holds three rows that share one column per field: the pipeline path,
        // the Java type and the flag "true". With 22 names the array is 3 x 22.
        String[][] reply = new String[3][names.length];
        for (int i = 0; i < names.length; i++)
        {
            reply[0][i] = "rfcAttributes." + names[i];
            reply[1][i] = "java.lang.String";
            reply[2][i] = "true";
        }
        ((ResourceDomainPub)template).replySignature = reply;
    }

    protected void init( ASState state ) throws AdapterException
    {
        // Reads the alias through state.sapConn, so the state must already hold a connection when
        // init runs.
        state.requestName = SAPAdapter.getMessage( WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_GETATTRIBUTES,
                                                   new String[] { state.sapConn.getSAPSystem().getAlias() } );
    }

    protected void process( ASState state ) throws Exception
    {
        state.sapConn.getAttributes( state.pipeline );
    }
}
