/*
 * Pipeline services for interactively testing remote function modules: finding functions by
 * pattern, building an input template from a function's interface, editing its table parameters
 * row by row, calling it and laying out the results. Every service keeps its state in the user
 * session under one Values object per system, keyed "$ST_" plus the systemId. That object holds
 * Table objects keyed "FUNC:PARAM", saved defaults keyed "$defaults_FUNC" and result tables keyed
 * "$result_FUNC:PARAM". The row services only work on tables that prepare has already created, and
 * invoke turns "$T_" marker keys back into those tables before the call. Two XML post handlers
 * hand the pipeline to another service and then set an XML output template on their own service
 * node.
 */
package wm.sap;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.SAPAdapterManager;
import com.wm.adapter.sap.SAPRepository;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.rfc.Value;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.Table;
import com.wm.util.Values;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public final class Rfc implements Constants {

    /**
     * Shared instance kept next to the factory and cast helpers below; every service in the class
     * is static and reads no instance state.
     */
    static final Rfc _instance = new Rfc();

    static Rfc _newInstance() {
        return new Rfc();
    }

    static Rfc _cast(Object o) {
        return (Rfc) o;
    }

    /**
     * Resolved once when the class loads; the services look up systems and repositories through
     * this manager by systemId.
     */
    private static SAPAdapterManager _mgr = SAPAdapterManager.getInstance();

	// --- <<IS-START-SHARED>> ---

    public static final void handleRfcXmlPost(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        // The returned system is not kept, but the call runs before the delegation, so an
        // exception here stops the post before the delegated service runs.
        SAPAdapterUtil.getSAPSystem(idc);

        try {
            // Reassigning the parameter changes only this local reference; the caller's pipeline
            // object is whatever the invoked service filled in place.
            pipeline = Service.doInvoke("sample.sap",
                                        "handleRfcXmlPost",
                                         Service.getSession(),
                                         pipeline);
        }
        catch (Exception e) {
            // The cursor is destroyed before rethrowing, and any exception from the delegated
            // service is wrapped in a ServiceException.
            idc.destroy();

            throw new ServiceException(e);
        }

        idc.destroy();

        // Runs only after the delegation succeeded, and sets the xmlData.xml template with type
        // xml on this service's own namespace node on every call.
        NSName name = NSName.create("wm.sap.Rfc", "handleRfcXmlPost");
        BaseService service = Namespace.getService(name);

        service.setTemplate("xmlData.xml");
        service.setTemplateType("xml");
    }

    /**
     * Same flow as handleRfcXmlPost, but delegates to handleBXmlPost in sample.sap and sets the
     * template on its own node.
     */
    public static final void handleBXmlPost(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        SAPAdapterUtil.getSAPSystem(idc);

        try {
            pipeline = Service.doInvoke("sample.sap",
                                        "handleBXmlPost",
                                         Service.getSession(),
                                         pipeline);
        }
        catch (Exception e) {
            idc.destroy();

            throw new ServiceException(e);
        }

        idc.destroy();

        NSName name = NSName.create("wm.sap.Rfc", "handleBXmlPost");
        BaseService service = Namespace.getService(name);

        service.setTemplate("xmlData.xml");
        service.setTemplateType("xml");
    }

    public static final void searchFunctions(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        Values tmp = new Values();
        String systemID = idc.getString("systemId");

        // A value that is blank after trimming counts as missing, the same as an absent systemId.
        if ((systemID == null) || (systemID.trim().length() == 0)) {
            String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING,
                                                 "\"systemId\"");

            throw new ServiceException(exMsg);
        }

        String functionPattern = idc.getString("functionPattern");

        if ((functionPattern == null) || (functionPattern.trim().length() == 0)) {
            String exMsg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING,
                                                 "\"functionPattern\"");

            throw new ServiceException(exMsg);
        }

        // The pattern is trimmed and uppercased before the search, so " bapi_user* " is sent as
        // "BAPI_USER*".
        tmp.put("FUNCNAME", functionPattern.trim().toUpperCase());

        String groupPattern = idc.getString("groupPattern");

        // The group filter is optional and is only sent when the key is present; an all-blank
        // value is sent as an empty string.
        if (groupPattern != null) {
            tmp.put("GROUPNAME", groupPattern.trim().toUpperCase());
        }

        SAPSystem sapSystem = _mgr.getFirstMatchingSAPSystem(systemID);

        // The search call fills tmp in place, and the matching rows come back in its FUNCTIONS
        // table.
        sapSystem.invokeWithRepoDest("RFC_FUNCTION_SEARCH", tmp);

        // Each result row is copied under new keys: FUNCNAME becomes $rfcname, GROUPNAME becomes
        // groupName and STEXT becomes description. $rfcname is the key that prepare, clearInputs
        // and invoke read.
        Values[] functionsOrig = tmp.getValuesArray("FUNCTIONS");
        Values[] functions     = new Values[functionsOrig.length];

        for (int i = 0; i < functions.length; i++) {
            functions[i] = new Values();

            functions[i].put("$rfcname", functionsOrig[i].get("FUNCNAME"));
            functions[i].put("groupName", functionsOrig[i].get("GROUPNAME"));
            functions[i].put("description", functionsOrig[i].get("STEXT"));
        }

        idc.put("functions", functions);
        idc.destroy();
    }

    public static final void clearInputs(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        String systemID   = idc.getString("systemId");
        String rfcname    = idc.getString("$rfcname");

        idc.destroy();

        // Returns quietly when either key is absent, so nothing is cleared and no error is raised.
        if ((rfcname == null) || (systemID == null)) {
            return;
        }

        Values session = getTestValues(systemID);

        if (session == null) {
            return;
        }

        IDataCursor idcS = session.getCursor();
        boolean     loopAgain = idcS.first();

        // Matches every table that prepare stored for this function, such as "FUNC:ITEMS" and
        // nested "FUNC:HEADER/LINES". Result tables start with "$result_" and are not matched, so
        // they stay.
        String compareTo = rfcname + ":";

        // The cursor advances only when the current entry is kept; the loop relies on delete()
        // leaving the cursor on the following entry. Once the entries run out the key reads null,
        // and next() ends the loop.
        while (loopAgain) {
            String key = idcS.getKey();

            if ((key != null) && key.startsWith(compareTo)) {
                idcS.delete();
            }
            else {
                loopAgain = idcS.next();
            }
        }

        idcS.destroy();
        // Also drops the defaults saved by storeDefaults, so the next prepare falls back to the
        // interface defaults.
        session.remove("$defaults_" + rfcname);
    }

    public static final void prepare(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        String functionName = idc.getTrimmedString("$rfcname");

        if ((functionName == null) || (functionName.length() == 0)) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "$rfcname"));
        }

        // The uppercased name is written back with setValue on the same cursor, so this relies on
        // the lookup above leaving the cursor on $rfcname.
        functionName = functionName.toUpperCase();
        idc.setValue(functionName);

        String systemID = idc.getString("systemId");

        // systemId is not checked here. A null sapSystem is handled later by falling back to the
        // repository's own function repository.
        SAPSystem     sapSystem = _mgr.getFirstMatchingSAPSystem(systemID);
        SAPRepository sapRep    = _mgr.getRepository(systemID);
        Values        testValues = getTestValues(systemID);
        // The key uses the uppercased name, while storeDefaults keys by the trimmed name as given;
        // defaults are found only when that name was stored in uppercase. The value is null when
        // no defaults were stored.
        Values        defaults   = testValues.getValues("$defaults_" + functionName);

        try  {
            createTestTemplateFunction(sapSystem, sapRep, systemID, functionName,
                                       pipeline, defaults);
        }
        catch(JCoException e) {
            // JCo failures are wrapped as a basic exception with code 102.
            throw com.wm.adapter.sap.util.Error.createBasicException(102,
                                            WmSAPExceptionBundle.JCO_EXCEPTION, e);
        }

        idc.destroy();
    }

    public static final void checkEditSelection(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc    = new IDataPipelineCursor(pipeline.getCursor());
        int                 rowNum = idc.getInt("rowNum");

        idc.destroy();

        // A negative rowNum is reported as a missing argument; the upper bound is not checked
        // here.
        if (rowNum < 0) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "rowNum"));
        }
    }

    public static final void storeDefaults(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        String functionName = idc.getTrimmedString("$rfcname");

        if ((functionName == null) || (functionName.length() == 0)) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "$rfcname"));
        }

        String systemID = idc.getString("systemId");

        idc.destroy();

        Values testValues = getTestValues(systemID);

        // Stores a clone of the entire pipeline, including systemId and $rfcname. Later only
        // entries keyed by a top-level parameter name or by a "PARAM/FIELD" path are read back as
        // defaults.
        testValues.put("$defaults_" + functionName,
                       Values.use(pipeline).clone());
    }

    public static final void invoke(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        // The name is checked for blanks but is neither trimmed nor uppercased here, so it is
        // passed to the call as the caller gave it.
        String functionName = idc.getString("$rfcname");

        if ((functionName == null) || (functionName.trim().length() == 0)) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "$rfcname"));
        }

        String systemID = idc.getString("systemId");

        idc.destroy();

        SAPRepository sapRep = _mgr.getRepository(systemID);

        Values pipe = Values.use(pipeline);

        // The order matters. collectTables first swaps "$T_" markers for the session Table
        // objects. nestImports then folds slash-named fields into nested nodes. The call fills the
        // same pipeline, and processResults reads the outputs from it.
        collectTables(systemID, pipe);
        nestImports(pipe);
        sapRep.invokeWithRepoDest(functionName, pipeline);

        try  {
            processResults(sapRep, systemID, functionName, pipeline);
        }
        catch(JCoException e) {
            throw com.wm.adapter.sap.util.Error.createBasicException(102,
                                            WmSAPExceptionBundle.JCO_EXCEPTION, e);
        }
    }

    public static final void listRows(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc       = new IDataPipelineCursor(pipeline.getCursor());
        String              tableName = idc.getTrimmedString("tableName");

        if ((tableName == null) || (tableName.length() == 0)) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "tableName"));
        }

        String systemID = idc.getString("systemId");
        // getTable throws TABLE_NOT_FOUND unless prepare, or a nested structure template, created
        // this table earlier in the session.
        Table  table    = getTable(systemID, tableName);

        idc.put("rowCount", table.getRowCount());
        idc.put("cols", table.getColumnNames());
        idc.put("rows", table.getValues());
        // sizes is the column-width array kept on the Table, in the same order as cols.
        idc.put("sizes", table.getValue("sizes"));
        idc.destroy();
    }

    public static final void addRow(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc       = new IDataPipelineCursor(pipeline.getCursor());
        String              tableName = idc.getTrimmedString("tableName");

        if ((tableName == null) || (tableName.length() == 0)) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "tableName"));
        }

        String systemID = idc.getString("systemId");

        idc.destroy();

        Table table = getTable(systemID, tableName);

        // The whole pipeline is handed to the Table as the source of the new row's values.
        table.addRow(Values.use(pipeline));
    }

    public static final void updateRow(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc       = new IDataPipelineCursor(pipeline.getCursor());
        String              tableName = idc.getTrimmedString("tableName");

        if ((tableName == null) || (tableName.length() == 0)) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "tableName"));
        }

        String systemID = idc.getString("systemId");
        int    rowNum   = idc.getInt("rowNum");

        // Only negative row numbers are rejected here; whether rowNum lies within the table is
        // left to Table.
        if (rowNum < 0) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "rowNum"));
        }

        idc.destroy();

        Table table = getTable(systemID, tableName);

        // Replaces the row at rowNum with values taken from the whole pipeline.
        table.updateRow(rowNum, Values.use(pipeline));
    }

    public static final void insertRow(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc       = new IDataPipelineCursor(pipeline.getCursor());
        String              tableName = idc.getTrimmedString("tableName");

        if ((tableName == null) || (tableName.length() == 0)) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "tableName"));
        }

        String systemID = idc.getString("systemId");
        int    rowNum   = idc.getInt("rowNum");

        if (rowNum < 0) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "rowNum"));
        }

        idc.destroy();

        Table table = getTable(systemID, tableName);

        // Inserts at rowNum, so the existing row at that index and those after it move down by
        // one.
        table.insertRow(rowNum, Values.use(pipeline));
    }

    public static final void deleteRow(IData pipeline)
        throws ServiceException {

        IDataPipelineCursor idc       = new IDataPipelineCursor(pipeline.getCursor());
        String              tableName = idc.getTrimmedString("tableName");

        if ((tableName == null) || (tableName.length() == 0)) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "tableName"));
        }

        String systemID = idc.getString("systemId");
        int    rowNum   = idc.getInt("rowNum");

        if (rowNum < 0) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "rowNum"));
        }

        idc.destroy();

        Table table = getTable(systemID, tableName);

        // Removes the row by index; no row content is read from the pipeline.
        table.deleteRow(rowNum);
    }

    public static final void getRow(IData pipeline)
                             throws ServiceException {

        IDataPipelineCursor idc       = new IDataPipelineCursor(pipeline.getCursor());
        String              tableName = idc.getTrimmedString("tableName");

        if ((tableName == null) || (tableName.length() == 0)) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "tableName"));
        }

        String systemID = idc.getString("systemId");
        int    rowNum   = idc.getInt("rowNum");

        if (rowNum < 0) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_ARGUMENT_MISSING, "rowNum"));
        }

        Table    table = getTable(systemID, tableName);
        Values   row   = table.getRow(rowNum);
        // One output entry per value in the row. A new cursor starts before the first entry, so
        // the next() call at the top of the loop moves it onto each field in turn.
        IData[]  fields = new IData[row.size()];
        IDataCursor idcR = row.getCursor();
        // Widths are matched to row values by position. For example, a row {MATNR="100",
        // WERKS="1000"} with sizes ["18","4"] gives fields {name MATNR, value 100, maxlength 18}
        // and {name WERKS, value 1000, maxlength 4}.
        String[] sizes  = (String[])table.getValue("sizes");

        for (int i = 0; i < fields.length; i++) {
            idcR.next();
            fields[i] = IDataFactory.create();
            IDataCursor idcF = fields[i].getCursor();
            idcF.insertAfter("name", idcR.getKey());
            idcF.insertAfter("value", idcR.getValue());
            idcF.insertAfter("maxlength", sizes[i]);
            idcF.destroy();
        }

        idcR.destroy();

        idc.put("fields", fields);
        idc.destroy();
    }

    /**
     * Looks up a Table in the per-system session store, creating an empty store if none exists, so
     * an unknown name gives TABLE_NOT_FOUND rather than a null.
     */
    private static Table getTable(String systemID, String tableName)
        throws ServiceException {

        Session session = Service.getSession();
        String  key     = "$ST_" + systemID;
        Values  serverContext;

        if ((serverContext = session.getValues(key)) == null) {
            serverContext = new Values();
            session.put(key, serverContext);
        }

        Table table = (Table)serverContext.get(tableName);

        if (table == null) {
            throw new ServiceException(SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_TABLE_NOT_FOUND, tableName));
        }

        return table;
    }

    /**
     * Returns the per-system store, creating and registering it on first use, so it never returns
     * null. A null systemID yields the key "$ST_null". getTable and every template and result
     * method share this same object.
     */
    private static Values getTestValues(String systemID) {

        Session session       = Service.getSession();
        String  key           = "$ST_" + systemID;
        Values  serverContext;

        if ((serverContext = session.getValues(key)) == null) {
            serverContext = new Values();
            session.put(key, serverContext);
        }

        return serverContext;
    }

    private static void createTestTemplateFunction(SAPSystem sapSystem, SAPRepository sapRep, String systemID, String functionName, IData pipeline, Values defaults)
        throws JCoException, ServiceException {

        // The system's repository is used when a system object exists; otherwise the one held by
        // the SAPRepository is used.
        JCoRepository      repository = (sapSystem == null) ? sapRep.getRFCRepository() : sapSystem.getRFCRepository();
        JCoListMetaData    params = null;

        try {
           params = repository.getFunctionInterface(functionName);
        } catch(JCoException e) {
           throw com.wm.adapter.sap.util.Error.createBasicException(102,
                                           WmSAPExceptionBundle.JCO_EXCEPTION, e);
        }

        // A null interface means the function was not found and is reported with code 106.
        if (params == null) {
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(106,
                                             WmSAPExceptionBundle.RFC_FUNCTION_MODULE_NOT_FOUND, functionName);
        }

        Vector imports = new Vector();
        Vector tables  = new Vector();

        // Export-only parameters are skipped. Tables go to the tables list, import and changing
        // parameters go to imports, and any other parameter is left out.
        for (int i = 0; i < params.getFieldCount(); i++) {
            if (!params.isExport(i)) {
                Values parameter = new Values();
                String name = params.getName(i);

                parameter.put("name", name);

                if (params.isTable(i)) {
                    JCoRecordMetaData recElements = repository.getStructureDefinition(params.getRecordTypeName(i));

                    // entries is the current row count of the session table keyed "FUNC:PARAM".
                    // The table keeps its rows across repeated prepare calls, so a new table
                    // reports 0.
                    parameter.put("entries", createTestTemplateTable(repository, recElements,
                                                                     functionName + ':' + name, systemID));
                    tables.addElement(parameter);
                }
                else if (params.isImport(i) || params.isChanging(i)) {
                    if (params.isStructure(i)) {
                        JCoRecordMetaData recElements = repository.getStructureDefinition(params.getRecordTypeName(i));

                        parameter.put("fields", createTestTemplateStructure(recElements, repository, name, defaults, functionName, systemID));
                    }
                    else {
                        // Scalars carry an input width and an optional default. A default saved by
                        // storeDefaults under the parameter name takes precedence over the
                        // interface default.
                        parameter.put("maxlength", Value.getInputWidth(params,
                          repository, i));

                        String vdef = (defaults != null) ? defaults.getString(name) : null;

                        if (vdef == null) {
                            if ((vdef = params.getDefault(i)) != null) {
                                // A quoted literal has its surrounding quotes removed, so "'X'"
                                // becomes "X". Date and time literals of the expected length are
                                // then reformatted for display.
                                if (vdef.startsWith("'")) {
                                    vdef = vdef.substring(1, vdef.length() - 1);

                                    switch(params.getType(i)) {
                                        case JCoMetaData.TYPE_DATE : {
                                            // An 8-character date "YYYYMMDD" becomes "YYYY-MM-DD";
                                            // other lengths are left unchanged.
                                            if (vdef.length() == 8) {
                                                vdef = vdef.substring(0, 4) +
                                                       '-' +
                                                       vdef.substring(4, 6) +
                                                       '-' +
                                                       vdef.substring(6);
                                            }
                                            break;
                                        }

                                        case JCoMetaData.TYPE_TIME : {
                                            // A 6-character time such as "123000" becomes
                                            // "12:30:00"; other lengths are left unchanged.
                                            if (vdef.length() == 6) {
                                                vdef = vdef.substring(0, 2) +
                                                       ':' +
                                                       vdef.substring(2, 4) +
                                                       ':' +
                                                       vdef.substring(4);
                                            }
                                            break;
                                        }
                                    }

                                    parameter.put("default", vdef);
                                }
                                else if (vdef.equals("SY-LANGU") && (sapSystem != null)) {
                                    parameter.put("default", sapSystem.getLanguage());
                                }
                                else if (vdef.equals("SPACE")) {
                                    // SPACE maps to a single blank character.
                                    parameter.put("default", " ");
                                }
                                else if (vdef.equals("SY-DATUM")) {
                                    // Today's date in the server's default time zone. Calendar
                                    // months are 0-based, so month index 2 becomes "03", and a day
                                    // of 7 becomes "07".
                                    GregorianCalendar cal = new GregorianCalendar();
                                    cal.setTime(new Date());

                                    String month = (cal.get(Calendar.MONTH) < 9) ? "0" + (cal.get(Calendar.MONTH) + 1) : "" + (cal.get(Calendar.MONTH) + 1);
                                    String day   = (cal.get(Calendar.DAY_OF_MONTH) < 10) ? "0"+cal.get(Calendar.DAY_OF_MONTH) : ""+cal.get(Calendar.DAY_OF_MONTH);

                                    switch(params.getType(i)) {
                                        // DATE parameters get the dashed "YYYY-MM-DD" form; every
                                        // other type gets the compact "YYYYMMDD" form.
                                        case JCoMetaData.TYPE_DATE : {
                                            vdef = cal.get(Calendar.YEAR)+"-"+month+'-'+day;
                                            break;
                                        }

                                        default: {
                                            vdef = cal.get(Calendar.YEAR)+month+day;
                                        }
                                    }

                                    parameter.put("default", vdef);
                                }
                                else if (!vdef.startsWith("S")) {
                                    parameter.put("default", vdef);
                                }
                            }
                        }
                        else {
                            parameter.put("default", vdef);
                        }
                    }

                    imports.addElement(parameter);
                }
            }
        }

        Values[] importsV = new Values[imports.size()];
        Values[] tablesV  = new Values[tables.size()];

        imports.copyInto(importsV);
        tables.copyInto(tablesV);

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

        // Both keys are only written when non-empty, so an imports or tables value left in the
        // pipeline from an earlier call stays when this function has none.
        if (importsV.length > 0) {
            idc.put("imports", importsV);
        }

        if (tablesV.length > 0) {
            idc.put("tables", tablesV);
        }

        idc.destroy();
    }

    /**
     * Ensures a session Table exists for a table parameter and returns its current row count.
     * Column names and widths are computed on every call but only used when the table is first
     * created, so an existing table keeps its rows and original layout.
     */
    private static int createTestTemplateTable(JCoRepository repository, JCoMetaData struct, String tableName, String systemID) {

        String[] cols  = new String[struct.getFieldCount()];
        String[] sizes = new String[cols.length];

        for (int i = 0; i < cols.length; i++) {
            cols[i]   = struct.getName(i);
            sizes[i]  = Integer.toString(Value.getInputWidth(struct, repository, i));
        }

        Values session = getTestValues(systemID);
        Table  table   = (Table)session.get(tableName);

        if (table == null) {
            // The new table takes the structure's name, and its widths are stored as strings, in
            // column order.
            table = new Table(struct.getName(), cols, sizes);
            session.put(tableName, table);
        }

        return table.getRowCount();
    }

    /**
     * Recursively describes a structure as one entry per field, each with a slash path built from
     * its parents. For example, parent "HEADER" and field "DOC_TYPE" give fullName
     * "HEADER/DOC_TYPE". Nested structures recurse, nested tables get a session Table keyed
     * "FUNC:HEADER/LINES", and scalars get a width and a saved default.
     */
    private static IData[] createTestTemplateStructure(JCoMetaData struct, JCoRepository repository, String parentName, Values defaults, String functionName, String systemID)
        throws JCoException {

        IData[] fields  = new IData[struct.getFieldCount()];
        String  prefix  = parentName + '/';

        for (int i = 0; i < struct.getFieldCount(); i++) {
            fields[i] = IDataFactory.create();

            IDataCursor idc = fields[i].getCursor();
            String      name = struct.getName(i);

            idc.insertAfter("name", name);

            String fullName = prefix + name;

            idc.insertAfter("fullName", fullName);

            JCoMetaData recElements = null;

            if (struct.isStructure(i)) {
                recElements = repository.getStructureDefinition(struct.getRecordTypeName(i));
                idc.insertAfter("fields", createTestTemplateStructure(
                                              recElements, repository, fullName,
                                              defaults, functionName, systemID));
            }
            else if (struct.isTable(i)) {
                recElements = repository.getStructureDefinition(struct.getRecordTypeName(i));

                // Unlike the top-level table parameters, entries here is stored as a string.
                idc.insertAfter("entries",
                                "" +
                                createTestTemplateTable(repository, recElements,
                                                        functionName + ':' +
                                                        fullName, systemID));
            }
            else {
                idc.insertAfter("maxlength", "" + Value.getInputWidth( struct, repository, i));

                if (defaults != null) {
                    // Saved defaults for structure fields are looked up by their flat
                    // "PARENT/FIELD" key, which is how those fields sit in the pipeline that
                    // storeDefaults cloned.
                    String vdef = defaults.getString(prefix + name);

                    if (vdef != null) {
                        idc.insertAfter("default", vdef);
                    }
                }
            }

            idc.destroy();
        }

        return fields;
    }

    /**
     * Replaces each "$T_" marker key with the session Table it names. For example,
     * "$T_BAPI_X:ITEMS" looks up "BAPI_X:ITEMS" and is placed under "ITEMS", the text after the
     * first colon. A nested name such as "HEADER/LINES" keeps its slash path for putNode.
     */
    private static void collectTables(String systemID, Values pipe) {

        Values serverContext = getTestValues(systemID);
        IDataCursor idcP = pipe.getCursor();
        boolean     loopAgain = idcP.first();

        while (loopAgain) {
            String key = idcP.getKey();

            if ((key != null) && key.startsWith("$T_")) {
                Table table = (Table)serverContext.get(key.substring(3));

                if (table != null) {
                    int nameStart = key.indexOf(':');
                    String tableName = (nameStart < 0) ? key.substring(3) :
                                           key.substring(nameStart + 1);

                    pipe.putNode(tableName, table);
                }

                // The marker is deleted whether or not a table was found. As in clearInputs,
                // next() is only called when nothing was deleted.
                idcP.delete();
            }
            else {
                loopAgain = idcP.next();
            }
        }

        idcP.destroy();
    }

    /**
     * Moves every top-level key containing a slash, such as "HEADER/DOC_TYPE", into place with
     * putNode and removes the flat entry, so the call sees structures rather than slash-named
     * strings.
     */
    private static void nestImports(Values pipe) {

        IDataCursor idcP = pipe.getCursor();
        boolean     loopAgain = idcP.first();

        while (loopAgain) {
            String key = idcP.getKey();

            if ((key != null) && (key.indexOf('/') >= 0)) {
                pipe.putNode(key, idcP.getValue());
                idcP.delete();
            }
            else {
                loopAgain = idcP.next();
            }
        }

        idcP.destroy();
    }

    private static void processResults(SAPRepository sapRep, String systemID, String functionName, IData pipeline)
        throws JCoException, ServiceException {

        // Unlike prepare, the interface is always taken from the SAPRepository here, even when a
        // system object exists.
        JCoRepository   repository = sapRep.getRFCRepository();
        JCoListMetaData params     = repository.getFunctionInterface(functionName);

        if (params == null) {
            throw com.wm.adapter.sap.util.Error.createAdapterServiceException(106,
                                             WmSAPExceptionBundle.RFC_FUNCTION_MODULE_NOT_FOUND, functionName);
        }

        IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
        Vector exports   = new Vector();
        Vector tables    = new Vector();

        for (int i = 0; i < params.getFieldCount(); i++) {
            // Import-only parameters are skipped. Tables become table summaries, and export and
            // changing parameters become export entries.
            if (!params.isImport(i)) {
                Values parameter = new Values();
                String name = params.getName(i);

                parameter.put("name", name);

                if (params.isTable(i)) {
                    // The returned table is stored in the session under a "$result_" key. A
                    // parameter whose pipeline value is not a Table gets -1 and is left out of the
                    // list.
                    int entries = processResultsTable(
                                    functionName + ':' + name, systemID,
                                    idc.get(name));

                    if (entries >= 0) {
                        parameter.put("entries", entries);
                        tables.addElement(parameter);
                    }
                }
                else if (params.isExport(i) || params.isChanging(i)) {
                    if (params.isStructure(i)) {
                        JCoRecordMetaData recElements = repository.getStructureDefinition(params.getRecordTypeName(i));

                        // Structure outputs are read from the nested Values under the parameter
                        // name; a missing one produces fields with empty values.
                        parameter.put("fields",
                                      processResultsStructure(recElements,
                                                              repository, name,
                                                              idc.getValues(
                                                                name), 
                                                              functionName, systemID));
                    }
                    else {
                        parameter.put("value", idc.get(name));
                    }

                    exports.addElement(parameter);
                }
            }
        }

        Values[] exportsV = new Values[exports.size()];
        Values[] tablesV  = new Values[tables.size()];

        exports.copyInto(exportsV);
        tables.copyInto(tablesV);

        // As in prepare, the keys are only written when non-empty, so earlier exports or tables
        // entries remain otherwise.
        if (exportsV.length > 0) {
            idc.put("exports", exportsV);
        }

        if (tablesV.length > 0) {
            idc.put("tables", tablesV);
        }

        idc.destroy();
    }

    /**
     * Saves a returned table as "$result_" plus tableName and returns its row count. A null or
     * non-Table value gives -1 and stores nothing; the instanceof test alone already rejects null.
     */
    private static int processResultsTable(String tableName, String systemID, Object fromParent) {

        Values session = getTestValues(systemID);
        int    ret     = -1;

        if ((fromParent != null) && (fromParent instanceof Table)) {
            Table table = (Table)fromParent;

            session.put("$result_" + tableName, table);
            ret = table.getRowCount();
        }

        return ret;
    }

    /**
     * Mirrors createTestTemplateStructure for output: one entry per field with its returned value,
     * recursing into nested structures. Nested tables are saved as result tables, and their
     * entries are clamped to at least 0, so a missing table reads "0".
     */
    private static IData[] processResultsStructure(JCoMetaData struct, JCoRepository repository, String parentName, Values structElems, String functionName, String systemID)
        throws JCoException {

        IData[] fields  = new IData[struct.getFieldCount()];
        String  prefix  = parentName + '/';

        if (structElems != null) {
            for (int i = 0; i < struct.getFieldCount(); i++) {
                fields[i] = IDataFactory.create();

                IDataCursor idc = fields[i].getCursor();
                String      name = struct.getName(i);

                idc.insertAfter("name", name);

                String fullName = prefix + name;

                if (struct.isStructure(i)) {
                    JCoRecordMetaData recElements = repository.getStructureDefinition(struct.getRecordTypeName(i));

                    idc.insertAfter("fields", processResultsStructure(
                                                recElements, repository, fullName,
                                                structElems.getValues(name),
                                                functionName, systemID));
                }
                else if (struct.isTable(i)) {
                    // Only table fields carry fullName, which gives the "FUNC:PATH" key suffix the
                    // result table was saved under.
                    idc.insertAfter("fullName", fullName);
                    idc.insertAfter("entries",
                                    "" +
                                    Math.max(0, processResultsTable(
                                                  functionName + ':' + fullName,
                                                  systemID,
                                                  structElems.get(name))));
                }
                else {
                    idc.insertAfter("value", structElems.get(name));
                }

                idc.destroy();
            }
        }
        else {
            // With no returned structure, every field gets its name and an empty value, and nested
            // structures and tables are not expanded.
            for (int i = 0; i < struct.getFieldCount(); i++) {
                fields[i] = IDataFactory.create();

                IDataCursor idc = fields[i].getCursor();

                idc.insertAfter("name", struct.getName(i));
                idc.insertAfter("value", "");
                idc.destroy();
            }
        }

        return fields;
    }

	// --- <<IS-END-SHARED>> ---
}
