/*
 * Defines an adapter service that calls one named RFC synchronously on a SAP server. Bean setters
 * receive the function name and the request and reply signature arrays. Setting the reply names or
 * usages rebuilds a nested map of the selected reply fields. The constructor sets default
 * patterns, fills the shared set of built-in reply names and installs a template that adds extra
 * request and reply parameters. At run time, init sets the monitor name, hands the field map to
 * the state and rejects a blank function name before starting the transaction. process then
 * executes the RFC with the pipeline's queue name.
 */
package com.wm.adapter.sap.cci;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.metadata.IAdapterTemplateRFC;
import com.wm.adapter.sap.metadata.ResourceDomainRFCRequestReply;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmTemplateDescriptor;

import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Service implementation for invoking an RFC in a SAP server.
 */
public class SyncRFCInvoke extends BasicAdapterService implements IAdapterTemplateRFC, Constants
{
    private final static long serialVersionUID = 5946063905224950446L;

    private String              _functionPattern;
    private String              _groupPattern;
    private String              _functionName;
    private String              _groupName;
    private String              _functionDescription;
    private String[]            _requestNames;
    private String[]            _requestTypes;
    private String[]            _replyNames;
    private String[]            _replyTypes;
    private String[]            _requestSignature;
    private String[]            _replySignature;
    private boolean[]           _requestUsages;
    private boolean[]           _replyUsages;
    /**
     * Maps each top-level reply field name either to dummyTable, meaning the whole field is
     * selected, or to a nested Hashtable of child names with the same shape at every level.
     */
    private Hashtable<String, Hashtable>    _replyFieldSelection = new Hashtable<String, Hashtable>();
    /**
     * Shared empty marker meaning "select this whole field". It is compared by identity (==), so
     * it must never be filled or replaced by an equal empty table.
     */
    private static Hashtable dummyTable = new Hashtable();
    /**
     * Static, so it is shared by all instances. Each constructor clears it and puts back the same
     * four keys, which are the extra reply fields added by the template's getReplySignaturePlus.
     */
    private static Hashtable<String, Hashtable>	defaultReplyNames = new Hashtable<String, Hashtable>();

    // beans

    public void setFunctionPattern(String value) { _functionPattern = value; }
    public void setGroupPattern(String value) { _groupPattern = value; }
    public void setGroupName(String value) { _groupName = value; }
    public void setFunctionName(String value) { _functionName = value; }
    public void setFunctionDescription(String value) { _functionDescription = value; }
    public void setRequestNames(String[] value) { _requestNames = value; }
    public void setRequestTypes(String[] value) { _requestTypes = value; }
    public void setRequestUsages(boolean[] value) { _requestUsages = value; }
    public void setRequestSignature(String[] value) { _requestSignature = value; }
    /**
     * Both this setter and setReplyUsages rebuild the map, so they can be called in either order.
     * The full map is built once both arrays are set.
     */
    public void setReplyNames(String[] value) { _replyNames = value; createReplyFieldSelectionMap(); }
    public void setReplyTypes(String[] value) { _replyTypes = value; }
    /**
     * _replyUsages needs at least as many entries as _replyNames, because the build loop indexes
     * both arrays with the same i.
     */
    public void setReplyUsages(boolean[] value) { _replyUsages = value; createReplyFieldSelectionMap(); }
    public void setReplySignature(String[] value) { _replySignature = value; }

    public String getFunctionPattern() { return _functionPattern; }
    public String getGroupPattern() { return _groupPattern; }
    @Override
    public String getFunctionName() { return _functionName; }

    public SyncRFCInvoke()
    {
    	// default bean properties
    	_functionPattern = "RFC*";
    	_groupPattern = "*";
    	// The static map is reset and refilled here, so the keys are present before any setter
    	// builds the selection map.
    	defaultReplyNames.clear();
    	defaultReplyNames.put("$runtime", dummyTable);
    	defaultReplyNames.put("$rfctime", dummyTable);
    	defaultReplyNames.put("$encoding", dummyTable);
    	defaultReplyNames.put("$call", dummyTable);
    	template = new ResourceDomainRFCRequestReply() {
        	@Override
			public String[][] getRequestSignaturePlus()
        	{
				// The rows are parameter names, Java types and a flag per parameter. These eight
				// string inputs are added to the request. $queueName is later read in process.
				String[][] values = {{"$tid", "$action", "$queueName", "$client", "$user", "$pass", "$language", "$connectionName" }, 
						 			 {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" },
						 			 {"false", "false", "false", "false", "false", "false", "false", "false"}};
        		return values;
        	}

        	@Override
			public String[][] getReplySignaturePlus()
        	{
        		// These four reply extras have the same names as the defaultReplyNames keys, so
        		// createReplyFieldSelectionMap never adds them to the selection.
        		String[][] values = {{"$runtime", "$rfctime", "$encoding", "$call" },
						 			 {"java.lang.Long", "java.lang.Long", "java.lang.String", "java.lang.String" },
						 			 {"true", "true", "true", "true"}}; 
        		return values;
        	}
	        
	        @Override
	        public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale l) throws AdapterException
	        {
	            super.fillWmTemplateDescriptor(d, l);
	            // Called after the base fill, so this setting is applied last to the descriptor.
	            d.setShowConnectionName(true);
	        }
    	};
    }
    
    /**
     * Builds a nested map of the reply fields flagged in the usages array, using the reply names
     * to handle arrays and nested structures.
     * 
     * The keys of the map give the location of each field in the reply document.
     */
    private void createReplyFieldSelectionMap()
    {
    	// Returns early until both arrays have been set, so a setter called alone leaves the
    	// previous map untouched.
    	if (_replyNames == null || _replyUsages == null)
    		return;

		// The map is rebuilt from scratch, so fields that are no longer flagged drop out.
		_replyFieldSelection.clear();
    	StringTokenizer strTok;
    	String fieldName;
    	Hashtable<String, Hashtable> prevMap;
    	
    	// Example: flagged names "E[]" and "A.B[].C" give {E: dummyTable, A: {B: {C:
    	// dummyTable}}}.
    	for (int i = 0; i < _replyNames.length; i++)
    	{
    		// if flagged and not a default parameter
    		if (_replyUsages[i] && !defaultReplyNames.containsKey(_replyNames[i]))
    		{
    			// Each dot in a name marks one level of nesting in the reply document.
    			strTok = new StringTokenizer(_replyNames[i], ".");
    			
            	// A name with no tokens, such as "" or ".", yields no field and is skipped.
            	if (strTok.hasMoreTokens())
            	{
            		fieldName = strTok.nextToken();
            		// The "[]" suffix is stripped so that an array field and a single field share
            		// one key.
            		if (fieldName.endsWith("[]"))
            			fieldName = fieldName.substring(0, fieldName.length() - 2);
            			
            	}
            	else
            		continue;
            	
            	// A single-token name skips this branch and is stored as dummyTable, overwriting
            	// any nested table built earlier, so whole-field selection wins.
            	if (strTok.hasMoreTokens())
            	{
            		// if nested subcomponent
            		prevMap = null;
                	// Each pass descends one level. The loop ends at the last token or at a
                	// dummyTable entry.
                	while (true)
                	{
                    	// if this is a newly encountered component, then create it in the Map
                		if (prevMap != null)
            			{
	            			// No token is left after fieldName, so it is a leaf. It is marked
	            			// whole only when no entry exists yet at this level.
	            			if (!strTok.hasMoreTokens())
	            			{
  	                			if (!prevMap.containsKey(fieldName))
	                				prevMap.put(fieldName, dummyTable);
           	           			break;
	            			}
	                		else
	                		{
	                   	    	// An intermediate component gets its own child table the first
	                   	    	// time it is seen.
	                   	    	if (!prevMap.containsKey(fieldName))
	                       			prevMap.put(fieldName, new Hashtable());
	                       		
	                       		prevMap = (Hashtable)prevMap.get(fieldName);
	                       		// A dummyTable here means an ancestor is already wholly selected,
	                       		// so deeper entries are not needed.
	                       		if (prevMap == dummyTable)
	                       			break;
	                		}
            			}
                		else
                		{	
               	    		// At the top level the first component is created in the root map if
               	    		// it is not there yet.
               	    		if (!_replyFieldSelection.containsKey(fieldName))
                       			_replyFieldSelection.put(fieldName, new Hashtable());
                       		
                			prevMap = (Hashtable)_replyFieldSelection.get(fieldName);
                			// The whole field is already selected, so its subfields need no entries.
                			if (prevMap == dummyTable)
                				break;
                		}
                		// Advance to the next path component, stripping "[]" in the same way as
                		// for the first token.
                		fieldName = strTok.nextToken();
                		if (fieldName.endsWith("[]"))
                			fieldName = fieldName.substring(0, fieldName.length() - 2);
                	}
                	
            	}
            	else
            		_replyFieldSelection.put(fieldName, dummyTable);
    		}
    	}
    }

    /**
     * Runs before process. The monitor name uses the connection's SAP system alias. The state
     * receives a reference to the same selection map, not a copy.
     */
    @Override
    protected void init(ASState state) throws Exception
    {
        // set request name for the monitor
        state.requestName = SAPAdapter.getMessage(
                                                         WmSAPResourceBundle.WMSAP_MONITOR_REQUEST_SYNCRFCINVOKE,
                                                                      new String[] {state.sapConn.getSAPSystem().getAlias()});

        // set field selection on the reply IData document
        state.replyFields = _replyFieldSelection;

        // if no function defined, stop
        if (_functionName == null || _functionName.trim().length() == 0)
            throw new SAPBasicException(
            		106,
            		WmSAPExceptionBundle.RFC_FUNCTION_NAME_IS_REQUIRED);

        // The transaction is started only after the function-name check passes, so a blank name
        // fails before any transaction setup.
        super.initTransaction(state);
    }

    /**
     * Executes the configured RFC. The queue name comes from the $queueName request field that the
     * template adds.
     */
    @Override
    protected void process(ASState state) throws Exception
    {
        super.executeRFC(state, _functionName, (String)state.idc.getString("$queueName"));
    }
}
