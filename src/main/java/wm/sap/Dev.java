/*
 * Builds and registers SAP-derived document types and reports cached SAP metadata names, all
 * through static services that read inputs from and write outputs to the IData pipeline. Most
 * methods resolve an SAPSystem from the "systemId" input through the shared adapter manager, then
 * query its RFC or IDoc repository. The two create methods configure a DocumentTypeRFC or
 * DocumentTypeALE with folder, node name and package, then call registerDocumentType last.
 * getSystemIds instead runs Statistics.getPools on the same pipeline and reshapes its "pools"
 * output into a plain array of names.
 */
package wm.sap;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.DocumentTypeALE;
import com.wm.adapter.sap.metadata.DocumentTypeRFC;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.LogMsg;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;

public final class Dev
    implements Constants,
               LogMsg
{

    public static final void createRFCDocumentType(IData pipeline) 
        throws ServiceException
    {
        // The wrapped cursor is destroyed on both the normal path and the SAPBasicException path
        // before control leaves the method.
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        try {
            String folderName = null;
            String documentTypeName = null;
            String packageName = null;
            String systemId = null;
            String structName = null;

            folderName = idc.getTrimmedString("folderName");
            documentTypeName = idc.getTrimmedString("documentTypeName");
            packageName = idc.getTrimmedString("packageName");
            systemId = idc.getString("systemId");
            structName = idc.getTrimmedString("structName");

            // structName is required here, since toUpperCase on a null value throws; upper-casing
            // happens before the repository lookup so the case of the input does not matter.
            structName = structName.toUpperCase();
            SAPSystem sapSystem = null;
            sapSystem = _mgr.getFirstMatchingSAPSystem(systemId);
            DocumentTypeRFC docType = 
                    new DocumentTypeRFC(sapSystem.getRFCRepository(), structName);
            docType.setFolder(folderName);
            docType.setNodeName(documentTypeName);
            // A missing or empty package name falls back to "Default": null or "" gives "Default",
            // while "MyPkg" is kept as given.
            docType.setPackageName(
                (packageName == null || packageName.length() == 0) 
                            ? "Default" : packageName);
            docType.registerDocumentType();
        }
        catch (SAPBasicException e) {
            idc.destroy();
            // The adapter exception is converted so the failure reaches the caller as a
            // ServiceException.
            throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
        }
        idc.destroy();
    }

    public static final void createIDocDocumentType(IData pipeline) 
        throws ServiceException
    {
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        String  folderName      = null;
        String  documentTypeName= null;
        String  packageName     = null;
        String  systemId        = null;
        String  idocType        = null;
        String  cimType         = null;
        String  release         = null;
        // The version only acts as a flag: 2 passes true to DocumentTypeALE, and any other value,
        // including the default 0, passes false.
        int           idocVersion = 0;

        folderName      = idc.getTrimmedString("folderName");
        documentTypeName= idc.getTrimmedString("documentTypeName");
        packageName     = idc.getTrimmedString("packageName");
        systemId        = idc.getString("systemId");
        idocType        = idc.getTrimmedString("iDocType");
        cimType         = idc.getTrimmedString("cimType");
        release         = idc.getTrimmedString("iDocRelease"); 
        idocVersion     = idc.getInt("iDocVersion");
    
    
        // idocType is required, while cimType is optional and is upper-cased only when present.
        idocType = idocType.toUpperCase();
        if(cimType != null) cimType = cimType.toUpperCase();
        try {
            SAPSystem sapSystem = _mgr.getFirstMatchingSAPSystem(systemId);
            DocumentTypeALE docType = 
                new DocumentTypeALE(sapSystem.getIDocRepository(),
                                    idocType, 
                                    cimType,
                                    release, 
                                    (idocVersion == 2));
            
            docType.setFolder(folderName);
            docType.setNodeName(documentTypeName);
            docType.setPackageName(
                (packageName == null || packageName.length() == 0) 
                        ? "Default" : packageName);
            docType.registerDocumentType();
        }
        catch (Exception e) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.convertToServiceException(e);
        }
        idc.destroy();
    } 

    public static final void getSystemIds(IData pipeline)
        throws ServiceException
    {
        // getPools fills "pools" in this same pipeline; that key is then removed and replaced by
        // "systemIds", so two pools named A and B yield ["A", "B"] in pool order.
        Statistics.getPools(pipeline);
        IDataCursor idc = pipeline.getCursor();
        IData[] pools = IDataUtil.getIDataArray(idc, "pools");
        ArrayList<String> poolNames = 
                new ArrayList<String>(pools.length);

        for(int i=0; i<pools.length; i++) {
            IDataCursor idcP = pools[i].getCursor();
            poolNames.add(IDataUtil.getString(idcP, "poolName"));
        }
        IDataUtil.remove(idc, "pools");
        IDataUtil.put(
            idc, "systemIds", 
            poolNames.toArray( 
                    new String[poolNames.size()])
        );
        idc.destroy();
    }

    public static final void getCachedIDocNames(IData pipeline)
        throws ServiceException
    {
        IDataCursor idc = pipeline.getCursor();
        String  systemId = IDataUtil.getString(idc, "systemId");
        SAPSystem sapSystem = 
                    _mgr.getFirstMatchingSAPSystem(systemId);
        // Each row holds the IDoc type, CIM type and release in columns 0, 1 and 2, which are
        // split into three parallel output arrays.
        String[][] idocTypes = 
                sapSystem.getIDocRepository().getCachedIDocTypes();
        IDataUtil.put(idc, "iDocTypes", 
                SAPAdapterUtil.getNormalizedColumn(idocTypes, 0));
        IDataUtil.put(idc, "cimTypes", 
                SAPAdapterUtil.getNormalizedColumn(idocTypes, 1));
        IDataUtil.put(idc, "releases", 
                SAPAdapterUtil.getNormalizedColumn(idocTypes, 2));
        idc.destroy();
    }

    public static final void getCachedStructureNames(IData pipeline)  
        throws ServiceException
    {
        IDataCursor idc = pipeline.getCursor();
        String systemID = IDataUtil.getString(idc, "systemId");
        SAPSystem sapSystem = _mgr.getFirstMatchingSAPSystem(systemID);
        String[] structureNames = 
            sapSystem.getRFCRepository().getCachedRecordMetaDataNames();
        IDataUtil.put(idc, "structNames", structureNames);
        idc.destroy();
    }

    /**
     * Shared adapter manager singleton through which every systemId lookup in this class goes.
     */
    private static SAPAdapterManager _mgr = SAPAdapterManager.getInstance();

    static final Dev _instance = new Dev();

    static Dev _newInstance() { 
        return new Dev(); 
    }

    static Dev _cast(Object o) { 
        return (Dev)o; 
    }

}
