/*
 * Holds the adapter's log message texts and the severity level of each one, both addressed by a
 * facility (major) code and a message (minor) code. Text lookup goes through the standard
 * ResourceBundle mechanism, which reads the `contents` table under string keys such as "103.8".
 * Severity lookup goes through the static `getSeverity`, which indexes the parallel `logSeverity`
 * table by `major - 100` and `minor - 1`. The two tables are linked only by numbering. A new
 * message therefore needs a keyed entry in `contents` and a value at the matching row and position
 * in `logSeverity`.
 */
package com.wm.adapter.sap.resources;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.LogMsg;

import java.util.ListResourceBundle;

/**
 * Serves as a ListResourceBundle whose keys are "major.minor" strings, together with a static
 * severity lookup over the same codes. Both tables are static and final and are never written
 * after class initialization, so every instance and every caller share them. Facility numbers run
 * from 100 to 118. Facility 111 has no messages: it has an empty severity row and no text entries.
 * Callers that format a message and also need its level use the same pair of codes against both
 * tables.
 */
public class WmSAPLogBundle extends ListResourceBundle implements LogMsg, Constants {

    /**
     * Looks up the severity of a log message. An unknown code is logged and
     * treated as severity 4.
     *
     * @param major_code facility code, starting at 100
     * @param minor_code message number within the facility, starting at 1
     * @return the severity level of the message
     */
    public static final int getSeverity(int major_code, int minor_code) {

        // Any failed lookup is caught here instead of being range-checked first. This covers a
        // major code below 100, a row that is too short for the minor code, a minor code of 0 or
        // less, and the empty row for facility 111. The caller always gets a level back and never
        // gets an exception.
        try {
            // Turns the one-based codes into zero-based array indices. For example,
            // `getSeverity(103, 8)` reads `logSeverity[3][7]`. The row for 103 is 1, 5, 5, 2, 5,
            // 6, 1, 6, …, so the call returns 6, the level for "LOGON SUCCESS". Rows have
            // different lengths, so a minor code can be valid in one facility and out of range in
            // another. `getSeverity(102, 2)` fails because row 102 holds a single value.
            return logSeverity[major_code - 100][minor_code - 1];
        } catch (Exception e) {

            // Packs the failing codes as strings in major-then-minor order. They fill the {0} and
            // {1} placeholders of entry "101.23", whose text reports a missing severity for a
            // given major and minor code. For example, `getSeverity(101, 58)` overruns the
            // 57-entry row 101 and produces the arguments "101" and "58".
            String args[] = { String.valueOf(major_code), String.valueOf(minor_code) };
            // The numbers 101 and 23 together name the text entry "101.23" in `contents`, so the
            // failed lookup is reported through the normal logging path with its own message. The
            // value 4 matches the level that the next line hands back to the caller.
            Log.log(23, 101, 4, args);
            // Severity 4 is the fixed fallback for any code the table cannot resolve. A caller
            // gets the same level for an unknown code as for a known message whose table value is
            // 4, such as "101.14". This method alone cannot tell the two apart.
            return 4;
        }
    }

    /**
     * ListResourceBundle calls this method to build its key-to-text lookup, and
     * `getString("110.34")` style lookups are answered from that lookup. The values are all
     * strings, so callers can read them with `getString`. A key missing from the table raises the
     * standard MissingResourceException from the bundle rather than a fallback. Severity values
     * are not part of the bundle and must come from `getSeverity`.
     */
    @Override
    public Object[][] getContents() {

        // Hands out the static array itself, so any caller of `getContents` reaches the same rows
        // that every instance of this bundle uses. ResourceBundle, as a library class, reads the
        // array when it builds its internal lookup and does not call this method again for each
        // key.
        return contents;
    }

    /**
     * Each row is a key and text pair keyed "major.minor", where the minor part is written without
     * leading zeros ("101.10", not "101.010"). Rows are found by key, so their order in the array
     * does not matter: "101.37" before "101.36" and "114.6" before "114.5" still resolve
     * correctly. Placeholders such as {0} are numbered by argument position and may appear in any
     * order or be skipped. "103.18" uses {2}, then {0}, {1} and {3}, so callers must supply
     * arguments in that numbered order, not in the order the text reads.
     */
    static final Object[][] contents = {
        { "100.1", "Assertion error: {0} at {1}" },
        { "100.2", "Could not locate or access SAP Adapter class file {0}" },
        { "100.3", "Clone not supported, using source object instead." },
        { "100.4", "Internal compatibility error: {0}" },

        { "101.1", "Removing map of {1} to flow {0}" },
        { "101.2", "Error while unregistering Map: {0}" },
        { "101.3", "SAP Start Pkg Error: {0}" },
        { "101.4", "ServerInfoManager load failure: {0}" },
        { "101.5", "ServerInfoManager save failure: {0}" },
        { "101.6", "Error registering new NS node \"{0}\"." },
        { "101.7", "Error registering SAP Adapter with ART: {0}" },
        { "101.8", "Error on building customized Administrator UI menu: {0}" },
        { "101.9", "Error on creating dummy connection: {0}" },
        { "101.10", "Error on creating routing listener: {0}" },
        { "101.11", "Error registering user exit manager for routing engine: {0}" },
        { "101.12", "Error registering SAP-XML content handler: {0}" },
        { "101.13", "Error registering transaction store with SAP Adapter: {0}" },
        { "101.14", "Starting SAP services" },
        { "101.15", "SAP services started" },
        { "101.16", "MapInfo failed to generate signature for {0}: {1}" },
        { "101.17", "ACL map not saved when updating ACL info for {0}" },
        { "101.18", "Logging to console" },
        { "101.19", "Log level changed from {0} to {1} for the facilities: {2}" },
        { "101.20", "Package Version {0} Build {1}" },
        { "101.21", "Opening SAP trace file" },
        { "101.22", "Registered SAP package trace with core trace" },
        { "101.23", "No severity level found for major code {0}, minor code {1}" },
        { "101.24", "No valid search pattern provided using \"*\" instead." },
        { "101.25", "Loading JCo libraries" },
        { "101.26", "SAP JCo version: {0} {1}" },
        { "101.27", "SAP JCo Native Library version: {0}" },
        { "101.28", "Routing info service saved to configuration." },
        { "101.29", "Transaction \"{0}\" successfully deleted from the list" },
        { "101.30", "Transaction \"{0}\" could not be deleted!" },
        { "101.31", "All transactions successfully deleted from list!" },
        { "101.32", "Selected transactions successfully deleted from list!" },

        // NS-related messages

        { "101.33", "Created node \"{0}\"." },
        { "101.34", "Updated node \"{0}\"." },
        { "101.35", "NS node \"{0}\" has unexpected node type." },
        { "101.37", "NS node \"{0}\" cannot get enabled. Leaving it disabled." },
        { "101.36", "NS node \"{0}\" cannot get updated. leaving it unchanged." },
        { "101.38", "Listener notifications successfully generated and enabled resp. updated." },
        { "101.39", "Listener successfully generated and enabled resp. updated." },
        { "101.40", "Coupling \"{0}\" successfully created!" },
        { "101.41", "Node \"{0}\" already exists, leaving it unchanged." },
        { "101.42", "Connection successfully generated and enabled or updated." },
        { "101.43", "Error: Transaction Manager is not initialized. Check adapter startup log for more details" },

        // SAP User Store messages

        { "101.44", "SAP IDoc Library version: {0}" },
        { "101.45", "SAP user store load failure: {0}" },
        { "101.46", "SAP user store save failure: {0}" },
        { "101.47", "SAP user alias \"{0}\" successfully deleted from the SAP user list" },
        { "101.48", "SAP user alias \"{0}\" could not be deleted: {1}" },
        { "101.49", "SAP user alias \"{0}\" is invalid." },
        { "101.50", "SAP user name \"{0}\" is invalid." },
        { "101.51", "SAP user password \"{0}\" is invalid." },
        { "101.52", "SAP user alias \"{0}\" already exists!" },
        { "101.53", "SAP user alias \"{0}\" does not exist!" },
        { "101.54", "The two passwords are unequal!" },
        { "101.55", "New SAP user successfully added." },
        { "101.56", "SAP user successfully updated." },
        { "101.57", "SAP user alias \"{0}\" selects SAP user \"{1}\" for this call." },

        // All messages going directly into the logfile
        { "102.1", "{0}" },

        // Transport Layer
        { "103.1", "The SAP System object with alias \"{0}\" could not be found." },
        { "103.2", "New SAP System object created: {0}" },
        { "103.3", "SAP System object updated: {0}" },
        { "103.4", "No SSL certificate for SNC Logon was supplied, using default initiating credentials instead." },
        { "103.5", "Preparing SNC logon to {0}, release v{1}" },
        { "103.6", "LOGON SNC: Creating secure connection to SAP system \"{0}\", release v{1}." },
        { "103.7", "LOGON FAILURE: Secure connection to SAP system \"{0}\" could not be opened." },
        { "103.8", "LOGON SUCCESS: RFC connection to SAP system \"{0}\", SysID \"{1}\"  for user \"{2}\", client \"{3}\", language \"{4}\"" },
        { "103.9", "LOGON FAILURE: RFC connection to SAP system \"{0}\" for user \"{1}\", client \"{2}\", language \"{3}\" could not be opened: {4}" },
        { "103.10", "LOGON FINISHED: RFC connection to SAP system \"{0}\" for user \"{1}\", client \"{2}\", language \"{3}\" was closed." },
        { "103.11", "Creating ART connection to alias \"{0}\" in partition \"{1}\": {2}" },
        { "103.12", "Initializing ART connection to alias \"{0}\" in partition \"{1}\": {2}" },
        { "103.13", "Resetting ART connection to alias \"{0}\" in partition \"{1}\": {2}" },
        { "103.14", "Destroying ART connection to alias \"{0}\" in partition \"{1}\": {2}" },
        { "103.15", "{0}...{1}" },
        { "103.16", "Error on retreiving runtime attributes: {0}" },
        { "103.17", "WARNING: Session \"{0}\", partition \"{1}\" was already locked to connection handle [{2}]" },
        { "103.18", "Connection handle [{2}] is now locked to session \"{0}\", partition \"{1}\" in thread \"{3}\"" },
        { "103.19", "Locked connection handle [{2}] has been released from session \"{0}\", partition \"{1}\" in thread \"{3}\"" },
        { "103.20", "Start-up connection failures occurred for the following SAP Systems: {0}" },
        { "103.21", "Using locked connection handle [{2}] for session \"{0}\", partition \"{1}\"" },
        { "103.22", "Sweeper releasing connection handle [{2}] for session \"{0}\", partition \"{1}\"" },
        { "103.23", "IS Session \"{0}\" does not exist in {1}." },
        { "103.24", "IS Session \"{0}\" has timed out. All associated RFC connections will be released." },
        { "103.25", "Repository connection to system \"{0}\" is not available: {1}" },

        // Routing Engine
        { "104.1", "Starting Listener for {1} on {0}({2})" },
        { "104.2", "RFC Listener started: {1} on {0}({2})" },
        { "104.3", "RFC Listener Thread started: {0}" },
        { "104.4", "Accepting requests for {1} on {0}({2})" },
        { "104.5", "Error in RFC Listener {0} with status \"{1}\" and connection \"{2}\": {3}" },
        { "104.6", "Shutting down Listener for {1} on {0}({2})" },
        { "104.7", "Could not shut down Listener for {1} on {0}({2}) - current state: {3}" },
        { "104.8", "RFC Listener stopped: {1} on {0}({2})" },
        { "104.9", "Check: Checking RFC Listener for {0} on {1}, status is \"{2}\"" },
        { "104.10", "Missing SAP Default User ({0}) - using standard Default User instead" },
        { "104.11", "Listener state changed from {0} to {1} ({2} on {3})" },
        { "104.12", "Check: Restarting RFC Listener {1} on {0}({2})" },
        { "104.13", "Check: Failed to restart RFC Listener ({0}: {1})" },
        { "104.14", "Could not start Listener in SNC mode, SNC Library not found" },
        { "104.15", "Error while executing SNC Authorization Service \"{0}\": {1}" },
        { "104.16", "Check Listener authorization for {0} [{2}] requested by {1}" },
        { "104.17", "Listener {1} authorization key: {0}" },
        { "104.18", "Listener granted access for {0} to {1}" },
        { "104.19", "Listener denied access for {0} to {1}" },
        { "104.20", "Executing SNC Authorization Service \"{0}\"" },
        { "104.21", "SNC Authorization Service \"{0}\" does not exist." },
        { "104.22", "Listener - Invoking confirm service \"{0}\"." },
        { "104.23", "Listener - Invoking service \"{0}\"." },
        { "104.24", "Listener - Executing inbound request with IS user \"{0}\"." },
        { "104.25", "Listener {0} uses SAP Router String \"{1}\" to connect to host {2}." },

        // Metadata Store
        { "105.1", "Request Function Interface for {0} on {1}." },
        { "105.2", "Request Structure Definition for {0} on {1}." },
        { "105.3", "Request Function Template for {0} on {1}." },
        { "105.4", "Received Function Template for {0} on {1}." },
        { "105.5", "Received Function Interface for {0} on {1}." },
        { "105.6", "Received Structure Definition for {0} on {1}." },
        { "105.7", "Request IDoc metadata for {0} on {1}." },
        { "105.8", "Received IDoc metadata for {0} on {1}." },
        { "105.9", "IDoc metadata for {0} on {1} not found." },
        { "105.10", "Request IDoc segment metadata for {0} on {1}." },
        { "105.11", "Received IDoc segment metadata for {0} on {1}." },
        { "105.12", "IDoc segment metadata for {0} on {1} not found." },
        { "105.13", "Repository pool changed: {0} containing {1} connection(s)" },
        { "105.14", "Repository pool connections currently used: {0}" },
        { "105.15", "Could not connect to an SAP system, using local repository instead." },

        // Adapter Service
        { "106.1", "Executing invoke for {0} on {1}" },
        { "106.2", "Executing transactional invoke for {0} on {1}" },
        { "106.3", "SBCHEADER entry: {0}" },
        { "106.4", "Error in inbound call for {0} from {1}: {2}" },
        { "106.5", "Number of calls..........................{0}" },
        { "106.6", "Number of bytes sent.....................{0}" },
        { "106.7", "Number of bytes received.................{0}" },
        { "106.8", "Time for marshalling (ms)................{0}" },
        { "106.9", "Time for unmarshalling (ms)..............{0}" },
        { "106.10", "Time for preparing (ms)..................{0}" },
        { "106.11", "Time for middleware calls (ms)...........{0}" },
        { "106.12", "Time for SAP Adapter service calls (ms)..{0}" },
        { "106.13", "Total time (ms)..........................{0}" },
        { "106.14", "Executing inbound request for {0} from {1}" },
        { "106.15", "Error on requesting optional information for field {0}: {1}" },
        { "106.16", "Throughput data for......................{0}" },

        // BOR
        { "107.1", "Retrieved Business object {0} from system {1}" },
        { "107.2", "SAP system not patched for BAPI support. Using fallback call" },
        { "107.3", "Creating BO instance {0} from value \"{1}\"" },
        { "107.4", "No logical system value provided with the BO instance. See SAP note 1342823 for more details." },
        { "107.5", "BO instance with system ID value \"{0}\" received over connection from SAP system with ID \"{1}\"" },
        { "107.6", "BO instance with client value \"{0}\" received over connection from SAP system with client number \"{1}\"" },
        { "107.7", "Received unexpected logical system value \"{0}\" for BO instance." },

        // IDoc processing
        { "108.1", "IDoc contains {0} segments" },
        { "108.2", "Data of segment 1 ({0}): {1}" },
        { "108.3", "Inserted a {0} segment at position {1}" },
        { "108.4", "IDOC_INBOUND_ASYNCHRONOUS not available on {0}, fall back to INBOUND_IDOC_PROCESS" },
        { "108.5", "Time field conversion failed (expected format '{1}'), passing original value {2}" },
        { "108.6", "Date field conversion failed (expected format '{1}'), passing original value {2}" },
        { "108.7", "IDoc metadata lookup: {0} {1}" },

        // JCoDocumentHolder
        { "108.8", "Missing JCo document object." },
        { "108.9", "Missing JCo document list object." },
        { "108.10", "Missing JCo segment object." },
        { "108.11", "Could not find matching metadata for segment {0}." },
        { "108.12", "IDoc list does not contain any IDocs." },
        { "108.13", "Sending {0} IDoc(s) of type {1} to {2}." },
        { "108.14", "Receiving {0} IDoc(s) of type {1} from {2}." },
        { "108.15", "IDoc #{0} has {1} segments." },
        { "108.16", "Cannot process segment. No metadata defined for segment \"{0}\" (\"{1}\") in SAP system \"{2}\"." },
        { "108.17", "Error in IDoc {0}: Segment {1}[{2}] is null. Cannot process segment." },
        { "108.18", "Receiving {0} IDoc(s) of type {1} from {2} on queue {3}." },

        // Coders
        { "109.1", "Exception in RfcXmlCoder: {0}" },
        { "109.2", "Exception in bXmlCoder: {0}" },
        { "109.3", "Exception in IDocXMLCoder: {0}" },
        { "109.4", "FlatToHierarchy: NODE: {0} SEGNUM: {1} PSGNUM: {2} checked SEGNUM: {3}" },

        // Logging
        { "109.5", "{0}" },

        // Transaction Manager
        { "110.1", "Transaction state changed: {0} >> {1}" },
        { "110.2", "{0} - Create {1}" },
        { "110.3", "{0} - Commit {1}" },
        { "110.4", "{0} - Rollback {1}" },
        { "110.5", "{0} - Confirm {1}" },
        { "110.6", "{0} - Error {1}" },
        { "110.7", "Outbound tRfc: Confirm {0} on {1}" },
        { "110.8", "Outbound tRfc: Execute {0} on {1}" },
        { "110.9", "Inbound tRfc: Execute {0}, {1} from {2}" },
        { "110.10", "Inbound tRfc: Execute {0} failed: {1}" },
        { "110.11", "TransactionManager: Started" },
        { "110.12", "TransactionManager: Stopped" },
        { "110.13", "TransactionManager: Null Transaction" },
        { "110.14", "TransactionManager: Null Pipeline" },
        { "110.15", "TransactionManager: add( {0}): {1}" },
        { "110.16", "TransactionManager: list(): {0}" },
        { "110.17", "TransactionManager: update( {0}): {1}" },
        { "110.18", "External log: {0}" },
        { "110.19", "TransactionManager: getLog( tid): {0}" },
        { "110.20", "TransactionManager: Function: {0} TID: {1} Error: {2}" },
        { "110.21", "TransactionManager: Deleting transactions: {0} deleted." },
        { "110.22", "Persisted message body to {0}" },
        { "110.23", "Error while persisting message body: {0}" },
        { "110.24", "Error while retreiving message body: {0}" },
        { "110.25", "Error while updating transaction store: {0}" },
        { "110.26", "Error while creating transaction store: {0}" },
        { "110.27", "Transaction store initialized: {0}" },
        { "110.28", "Tid of new transaction is null" },
        { "110.29", "Transaction object to be updated is null" },
        { "110.30", "Transaction store is invalid (null)" },
        { "110.31", "Tid of updated transaction is null" },
        { "110.32", "Error in transaction store \"{0}\": {1}" },
        { "110.33", "Inbound message without TID - Creating new one: {0}." },
        { "110.34", "Transaction with TID \"{0}\" was already successfully processed!" },
        { "110.35", "Unexpected state/action combination for TID \"{0}\" and action \"{1}\"!" },
        { "110.36", "Execution of Confirm event omitted. There is no confirm service assigned to the transaction object." },
        { "110.37", "No transaction object found for given TID \"{0}\"." },
        { "110.38", "No transaction object found for given SAP system partner number \"{0}\" and IDoc number \"{1}\"." },
        { "110.39", "{1} action for nonexisting Transaction TID \"{0}\"" },
        { "110.40", "Transaction file {0} could not be deleted - {1}" },
        { "110.41", "Error while writing transaction file {0} for TID \"{1}\"  - invalid file was deleted." },
        { "110.42", "Invalid regular expression: \"{0}\"" },
        { "110.43", "Using the shared external directory: \"{0}\" as common Transaction Store" },
        { "110.44", "Transaction store in shared external directory: \"{0}\" cannot be used: \"{1}\"." },
        { "110.45", "Error while CTS client remote call: \"{0}\"." },
        { "110.46", "New transaction for TID \"{0}\" could not be created in the store." },
        { "110.47", "Transaction for TID \"{0}\" was initiated several times, processing was not yet finished after {1} minutes. Please check in SM58!" },

        // Monitor
        { "112.1", "Saving monitoring configuration files" },
        { "112.2", "Saving Monitor {0} information: {1}" },
        { "112.3", "Selected {0}: {1}" },
        { "112.4", "Starting Monitor" },
        { "112.5", "Setting start flag in {0}" },
        { "112.6", "Adding monitoring {0}: {1}" },
        { "112.7", "Stopping Monitor" },
        { "112.8", "Cancelling start flag in {0}" },
        { "112.9", "Cancelling monitoring {0}: {1}" },
        { "112.10", "Generating the Monitoring Tree" },
        { "112.11", "Initializing {0}" },
        { "112.12", "Creating {0}: {1}" },
        { "112.13", "Updating {0}" },
        { "112.14", "Deleting {0}: {1}" },

        { "112.15", "Monitoring is disabled. Exiting..." },

        { "112.16", "Reporting System Parameters" },
        { "112.17", "Reading Monitoring Properties for display" },
        { "112.18", "No saved properties found. Displaying default settings." },
        { "112.19", "Reporting Status of {0}" },
        { "112.20", "Message: {0}" },

        { "112.21", "Reporting performance values for {0}" },
        { "112.22", "Value: {0} {1}" },
        { "112.23", "{0} : {1}" },

        { "112.24", "Event Listener for {0} Messages" },
        { "112.25", "Starting {0}" },
        { "112.26", "Reading TIDs of IDocs for reporting status information via SYSTAT01" },
        { "112.27", "Collecting status information for IDoc {0}" },
        { "112.28", "Setting status to {0}" },
        { "112.29", "Creating SYSTAT01 IDoc for {0} of IDoc type {1}" },
        { "112.30", "Sending SYSTAT01 IDoc with {0} segments to {1}" },

        { "112.31", "Installed sapccmsr successfully" },
        { "112.32", "Installation of sapccmsr ended with return code {0}. Error: {1}" },
        { "112.33", "Error: {0}" },

        { "112.34", "Invalid RFC trace directory: {0}" },

        // SLD

        { "113.1", "Exception in SLDCoder: {0}" },

        { "113.2", "Error on reading configuration data: {0}" },
        { "113.3", "Error on writing configuration data: {0}" },

        { "113.4", "Loaded SAP system configurations from filesystem." },
        { "113.5", "Synchronized SAP system configurations in to SAP Adapter." },
        { "113.6", "Synchronized SAP system configurations out of SAP Adapter." },
        { "113.7", "Moved node from \"{0}\" to \"{1}\"." },
        { "113.8", "NS node \"{0}\" misssing." },
        { "113.9", "NS node \"{0}\" seems to be manipulated. Migration aborted." },
        { "113.10", "Loaded routing rules from filesystem." },
        { "113.11", "Updated {0} of {1} items." },

        { "113.12", "SLD registration error: {0}" },

        // Inbound and outbound processing

        { "114.1", "{0}" },
        { "114.2", "{0}:InboundProcess - Message sent to Routing Listener." },
        { "114.3", "{0}:InboundProcess - Invoking outbound service \"{1}\"." },
        { "114.4", "{0}:InboundProcess - Invoking confirm service \"{1}\"." },
        { "114.6", "XML:OutboundProcess - Response message:\t{0}" },
        { "114.5", "XML:OutboundProcess - Request message:\t{0}" },
        { "114.7", "XML:OutboundProcess - HTTP returncode:\t{0}, {1}" },
        { "114.8", "IS:OutboundProcess - Invoking service \"{0}\" locally." },
        { "114.9", "IS:OutboundProcess - Invoking service \"{0}\" on remote server \"{1}\"." },
        { "114.10", "EMail:OutboundProcess - Email was sent to: {0}" },
        { "114.11", "FTP:OutboundProcess - Document was sent via FTP to {0}:{1}" },

        // Notification

        { "115.1", "Notification - Service \"{0}\" successfully executed." },
        { "115.2", "Notification - Publishing document \"{0}\"." },
        { "115.3", "Notification - Routing - {0}.{1}.{2} using node {3}" },
        { "115.4", "Notification - Forward confirm event disabled." },
        { "115.5", "Notification - ALE - {0}" },
        { "115.6", "Notification - RFC - {0}" },
        { "115.7", "The given listener does not support SYSTAT reports for this notification: {0}." },
        { "115.8", "Error while processing RFC notification: {0}." },
        { "115.9", "Could not identify listener of notification {0}: {1}." },
        { "115.10", "Notification - processing node \"{0}\"." },
        { "115.11", "Monitor IDoc event to Optimize for this notification: {0}." },
        { "115.12", "Notification - Event - {0}" },
        { "115.13", "Notification - Calling service \"{0}\"." },
        { "115.14", "Notification - No routing notification exists for msgType: {2} ({0} >> {1}) in list of {3} registered notifications." },
        { "115.15", "Notification - Internal error: ART has assigned notification \"{0}\" of type \"{1}\" to the wrong listener." },
        { "115.16", "Notification - Internal error: Pipeline has no sender/receiver/messageType information for Routing Notification \"{0}\"." },
        { "115.17", "Notification - Internal error: Routing Notification \"{0}\" has invalid attributes \"{1}\", \"{2}\", \"{3}\" and will be ignored." },

        // Adapter Service
        {"116.1", "Adapter Service - Created tid \"{0}\"." },
        {"116.2", "Adapter Service - Confirmed tid \"{0}\"." },
        {"116.3", "Adapter Service - Function module \"{0}\" executed in \"{1}\"." },
        {"116.4", "Adapter Service - Function module \"{0}\" executed in \"{1}\" with tid \"{2}\"." },
        {"116.5", "Adapter Service - IDoc sent to SAP system \"{0}\" with tid \"{1}\"." },
        {"116.6", "Adapter Service - BAPI \"{0}\" executed in \"{1}\"." },
        { "116.7", "Field {0} is empty. Try value \"{2}\" from field {1} instead." },

        // Template

        { "117.1", "Cannot set field properties. Field named \"{0}\" is not part of the signature." },

        // Centralized Transaction Store

        { "118.1", "Adapter is not using Centralized Transaction Store." },
        { "118.2", "Adapter is using remote Centralized Transaction Store on server \"{0}\"." },
        { "118.3", "Adapter is hosting the Centralized Transaction Store." },
        { "118.4", "Transaction Read/Write Cache is disabled when using remote Centralized Transaction Store." },
        { "118.5", "Error - Remote Centralized Transaction Store on server \"{0}\" unreachable: {1}." },
        { "118.6", "Remote Centralized Transaction Store on server \"{0}\" unreachable: {1} - Using local transaction store as fallback." },
        { "118.7", "Warning - Shutting down Centralized Transaction Store while \"{0}\" adapters were still connected." },

        { "118.8", "Centralized Transaction Store initialization is postponed until IS startup has finished." },

        { "118.9", "Centralized Transaction Store is using the shared external directory at \"{0}\"." },
        { "118.10", "Centralized Transaction Store cannot use invalid external directory at location \"{0}\", fallback to local directory \"{0}\"." }

    };

    // Severity per facility (major code - 100) and message (minor code - 1)
    private static final int logSeverity[][] = {
        /* 100 */
        { 2, 2, 2, 2 },
        /* 101 */
        { 2, 2, 0, 5, 5, 2, 0, 0, 0, 0, 1, 1, 1, 4, 4, 2, 3, 4, 0, 4, 4, 4, 1, 4, 0, 0, 0, 4, 4, 4, 4, 4, 5, 5, 2, 2,
          2, 4, 4, 4, 2, 4, 2, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 7 },
        /* 102 */
        { 5 },
        /* 103 */
        { 1, 5, 5, 2, 5, 6, 1, 6, 1, 6, 4, 4, 4, 4, 5, 2, 3, 6, 6, 4, 6, 6, 1, 4, 1 },
        /* 104 */
        { 4, 4, 6, 4, 2, 4, 2, 4, 6, 4, 3, 7, 5, 5, 2, 2, 5, 7, 5, 5, 5, 1, 4, 4, 9, 4 },
        /* 105 */
        { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 3 },
        /* 106 */
        { 5, 5, 9, 2, 7, 7, 7, 7, 7, 7, 7, 7, 7, 5, 2, 7 },
        /* 107 */
        { 5, 5, 5, 5, 5, 5, 5 },
        /* 108 */
        { 4, 10, 5, 7, 3, 3, 6, 2, 2, 2, 3, 3, 5, 5, 8, 3, 3, 5 },
        /* 109 */
        { 2, 2, 2, 10, 6 },
        /* 110 */
        { 5, 4, 4, 4, 4, 2, 5, 5, 4, 4, 2, 2, 4, 4, 4, 4, 4, 4, 4, 2, 4, 4, 2, 2, 2, 2, 4, 2, 2, 2, 2, 2, 4, 2, 2, 2,
          2, 4, 2, 2, 2, 4, 2, 2, 4, 4, 3 },
        /* 111 unused */
        new int[0],
        /* 112 */
        { 4, 7, 7, 4, 7, 7, 4, 4, 7, 4, 7, 7, 7, 7, 4, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 8, 8, 8, 8, 1, 1, 1, 1 },
        /* 113 */
        { 1, 1, 1, 4, 4, 4, 4, 4, 4, 4, 4, 2 },
        /* 114 */
        { 1, 4, 4, 4, 9, 9, 6, 4, 4, 4, 4 },
        /* 115 */
        { 4, 4, 5, 5, 5, 5, 3, 3, 3, 5, 5, 5, 5, 3, 2, 2, 2 },
        /* 116 */
        { 4, 4, 4, 4, 4, 4, 3 },
        /* 117 */
        { 5 },
        /* 118 */
        { 2, 2, 2, 2, 1, 2, 2, 2, 2, 1 } };

}
