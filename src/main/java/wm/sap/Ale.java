/*
 * Ale serves three pipeline services that read IDoc metadata from the repository of the system
 * named by "systemId", using the shared adapter manager. Each one reads its inputs through a
 * cursor on the caller's pipeline, checks and upper-cases the required names, resolves the
 * repository, then the segment metadata, and writes the results back into the same pipeline.
 * getIDocDefinition lists the segments under the root of an IDoc type, getSegmentDefinition lists
 * one segment's fields and child segments, and getFieldDefinition describes one field with its
 * fixed values. The cursor is destroyed before the repository and metadata lookup errors are
 * thrown and at the end of each service.
 */
package wm.sap;

import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.idoc.IDataDocument;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.LogMsg;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

public final class Ale implements Constants, LogMsg
{

    static final Ale _instance = new Ale();
    static Ale _newInstance() { return new Ale(); }
    static Ale _cast(Object o) { return (Ale)o; }

    /**
     * Fetched once when the class is initialized, so every service call resolves repositories
     * through the same manager instance.
     */
    private static SAPAdapterManager _mgr = SAPAdapterManager.getInstance();

    /**
     * Reads "systemId", "iDocType" (required), "cimType" and "iDocRelease", and sets "segments" to
     * one document per child of the root segment.
     */
    public static final void getIDocDefinition(IData pipeline) throws ServiceException {
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        String systemId  = idc.getString("systemId");

        // The type is trimmed and an empty result counts as missing (code 101); it is then
        // upper-cased, so " orders05 " is looked up as "ORDERS05".
        String idocType = idc.getTrimmedString("iDocType");
        if (idocType == null || idocType.length() == 0)
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "iDocType");
        idocType = idocType.toUpperCase();

        // Unlike the type, cimType is not trimmed; it is only upper-cased when present, and null
        // reaches the repository as is.
        String cimType = idc.getString("cimType");
        if(cimType!=null)
            cimType = cimType.toUpperCase();

        // The release is passed through unchanged and may be null.
        String release = idc.getString("iDocRelease");

        IDocRepository  repository = _mgr.getIDocRepository(systemId);
        // A system with no IDoc repository yields error code 105 naming the system id.
        if(repository==null) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(105, WmSAPExceptionBundle.REP_IDOC_REPOSITORY_IS_INVALID, systemId);
        }

        IDocSegmentMetaData md = repository.getRootSegmentMetaData(idocType, cimType, release, null);
        if(md==null) {
            idc.destroy();
            // The combined id exists only for the error message.
            String id = IDataDocument.createIDocId(idocType, cimType, release);
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(108, WmSAPExceptionBundle.IDOCS_COULD_NOT_FIND_IDOC, id, systemId);
        }

        // Each child becomes one document in the same order; numbers and booleans are turned into
        // strings by concatenation, so a hierarchy level of 2 is stored as "2" and a mandatory
        // segment as "true".
        IDocSegmentMetaData[] segments = md.getChildren();
        IData[] data = new IData[segments.length];
        for(int i=0; i<segments.length; i++) {
            data[i] = IDataFactory.create();
            IDataCursor dataCursor = data[i].getCursor();
            dataCursor.insertAfter("segmentType",       segments[i].getType());
            dataCursor.insertAfter("segmentDefinition", segments[i].getDefinition());
            dataCursor.insertAfter("hierarchyLevel",    ""+segments[i].getHierarchyLevel());
            dataCursor.insertAfter("required",          ""+segments[i].isMandatory());
            dataCursor.insertAfter("minOccurrence",     ""+segments[i].getMinOccurrence());
            dataCursor.insertAfter("maxOccurrence",     ""+segments[i].getMaxOccurrence());
            dataCursor.insertAfter("qualified",         ""+segments[i].isQualified());
            dataCursor.insertAfter("description",       segments[i].getDescription());
            dataCursor.destroy();
        }
        // When the root has no children this still sets "segments", as an empty array.
        idc.put("segments", data);

        idc.destroy();
    }

    /**
     * Needs "segmentDefinition" besides the IDoc type, and sets "fields", "segmentLength" and,
     * only for segments with children, "segments".
     */
    public static final void getSegmentDefinition(IData pipeline) throws ServiceException {
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        String systemId  = idc.getString("systemId");

        String idocType = idc.getTrimmedString("iDocType");
        if (idocType == null || idocType.length() == 0)
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "iDocType");
        idocType = idocType.toUpperCase();

        String segmentDef = idc.getTrimmedString("segmentDefinition");
        if (segmentDef == null || segmentDef.length() == 0)
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "segmentDefinition");
        segmentDef = segmentDef.toUpperCase();

        String cimType = idc.getString("cimType");
        if(cimType!=null)
            cimType = cimType.toUpperCase();

        String release = idc.getString("iDocRelease");

        IDocRepository  repository = _mgr.getIDocRepository(systemId);
        if(repository==null) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(105, WmSAPExceptionBundle.REP_IDOC_REPOSITORY_IS_INVALID, systemId);
        }

        // The segment is looked up by its definition name within the given IDoc type, cimType and
        // release.
        IDocSegmentMetaData md = repository.getSegmentMetaData(idocType, cimType, release, null, segmentDef);
        if(md==null) {
            idc.destroy();
            // The message id puts the segment definition in front of the IDoc id so the failing
            // segment can be told apart.
            String id = segmentDef + IDataDocument.createIDocId(idocType, cimType, release);
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(108, WmSAPExceptionBundle.IDOCS_COULD_NOT_FIND_SEGMENT, id, systemId);
        }

        IDocRecordMetaData recordmetadata = md.getRecordMetaData();
        // One document per field in record order; the index is 0-based but "position" is 1-based,
        // so the field at index 0 is reported as position "1".
        IData[] fields = new IData[recordmetadata.getNumFields()];
        for(int i=0; i<fields.length; i++) {
            fields[i] = IDataFactory.create();
            IDataCursor dataCursor = fields[i].getCursor();
            dataCursor.insertAfter("position",      String.valueOf(i+1));
            dataCursor.insertAfter("fieldName",     recordmetadata.getName(i));
            dataCursor.insertAfter("offset",        String.valueOf(recordmetadata.getOffset(i)));
            dataCursor.insertAfter("length",        String.valueOf(recordmetadata.getLength(i)));
            dataCursor.insertAfter("description",   recordmetadata.getDescription(i));
            dataCursor.destroy();
        }
        idc.put("fields", fields);
        // Total record length of the segment's data, as a string.
        idc.put("segmentLength", ""+recordmetadata.getRecordLength());

        IDocSegmentMetaData[] segments = md.getChildren();
        // A segment without children gets no "segments" key at all, unlike getIDocDefinition,
        // which stores an empty array.
        if(segments.length>0) {
            IData[] data = new IData[segments.length];
            for(int i=0; i<segments.length; i++) {
                data[i] = IDataFactory.create();
                IDataCursor dataCursor = data[i].getCursor();
                dataCursor.insertAfter("segmentType",       segments[i].getType());
                dataCursor.insertAfter("segmentDefinition", segments[i].getDefinition());
                dataCursor.insertAfter("hierarchyLevel",    ""+segments[i].getHierarchyLevel());
                dataCursor.insertAfter("required",          ""+segments[i].isMandatory());
                dataCursor.insertAfter("minOccurrence",     ""+segments[i].getMinOccurrence());
                dataCursor.insertAfter("maxOccurrence",     ""+segments[i].getMaxOccurrence());
                dataCursor.insertAfter("qualified",         ""+segments[i].isQualified());
                dataCursor.insertAfter("description",       segments[i].getDescription());
                dataCursor.destroy();
            }
            idc.put("segments", data);
        }

        idc.destroy();
    }

    /**
     * Describes one field of one segment: sets "fieldType", "ddicType", "isISOCode" and, if the
     * field has fixed values, "values".
     */
    public static final void getFieldDefinition(IData pipeline) throws ServiceException {
        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        String systemId  = idc.getString("systemId");

        String idocType = idc.getTrimmedString("iDocType");
        if (idocType == null || idocType.length() == 0)
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "iDocType");

        String segmentDef = idc.getTrimmedString("segmentDefinition");
        if (segmentDef == null || segmentDef.length() == 0)
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "segmentDefinition");

        // The field name is not trimmed like the other two names, so surrounding spaces remain
        // part of the name that is looked up.
        String fieldName = idc.getString("fieldName");
        if (fieldName == null || fieldName.length() == 0)
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(101, WmSAPExceptionBundle.ADMIN_MISSING_REQUIRED_PARAMETER, "fieldName");

        // Upper-casing happens only after all three required inputs have been checked.
        idocType = idocType.toUpperCase();
        segmentDef = segmentDef.toUpperCase();
        fieldName = fieldName.toUpperCase();

        String cimType = idc.getString("cimType");
        if(cimType!=null)
            cimType = cimType.toUpperCase();

        String release = idc.getString("iDocRelease");

        IDocRepository  repository = _mgr.getIDocRepository(systemId);
        if(repository==null) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(105, WmSAPExceptionBundle.REP_IDOC_REPOSITORY_IS_INVALID, systemId);
        }

        IDocSegmentMetaData md = repository.getSegmentMetaData(idocType, cimType, release, null, segmentDef);
        if(md==null) {
            idc.destroy();
            String id = segmentDef + IDataDocument.createIDocId(idocType, cimType, release);
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(108, WmSAPExceptionBundle.IDOCS_COULD_NOT_FIND_SEGMENT, id, systemId);
        }

        IDocRecordMetaData recordMetaData = md.getRecordMetaData();

        // Any lookup by an unknown field name throws IDocFieldNotFoundException, which is reported
        // as code 108 with the field name and the segment's record name.
        try {
            // The datatype object is stored in its string form, next to the dictionary type name
            // from the following line.
            idc.put("fieldType", recordMetaData.getDatatype(fieldName).toString());
            idc.put("ddicType",  recordMetaData.getDataTypeName(fieldName));
            idc.put("isISOCode", ""+recordMetaData.isISOCode(fieldName));
            // "values" is set only when the field has fixed values; a field without them leaves
            // the key unset.
            String[] strings = recordMetaData.getValues(fieldName);
            if(strings.length>0) {
                // Descriptions are read by the same index as the values, so this array needs at
                // least as many entries as the values array.
                String[] description = recordMetaData.getValueDescriptions(fieldName);
                IData[] data = new IData[strings.length];
                for(int i=0; i<strings.length; i++) {
                    data[i] = IDataFactory.create();
                    IDataCursor dataCursor = data[i].getCursor();
                    dataCursor.insertAfter("value",       strings[i]);
                    dataCursor.insertAfter("description", description[i]);
                    dataCursor.destroy();
                }
                idc.put("values", data);
            }
        } catch(IDocFieldNotFoundException e) {
            idc.destroy();
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(108, WmSAPExceptionBundle.IDOCS_FIELD_NOT_FOUND, e.getFieldName(), recordMetaData.getName());
        }

        idc.destroy();
    }
}
