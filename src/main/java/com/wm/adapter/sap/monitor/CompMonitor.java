package com.wm.adapter.sap.monitor;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Monitor of component statistics during a longer period of time.
 * 
 */
class CompMonitor {
    
    /** Tree for all component statistics of current time period.
     */
    private static TreeMap compByName;
    
    /** Component name.
     */
    private String compName;
    /** Flag for connection to foreign receiver component.
     */
    private boolean foreignComp;
    
    /** Number of executions of component.
     */
    private long compAccNr;
    /** Accummulated gross time of all executions of component.
     */
    private long compAccGrossTime;
    /** Accummulated net time of all executions of component.
     */
    private long compAccNetTime;
    /** Number of gross time values accummulated in average value.
     */
    private long compAccGrossTimeFilled;
    /** Number of net time values accummulated in average value.
     */
    private long compAccNetTimeFilled;
    /** Number of input data values accummulated in average value.
     */
    private long compAccInDataFilled;
    /** Number of output data values accummulated in average value.
     */
    private long compAccOutDataFilled;
    /** Accummulated input data of all executions of component.
     */
    private long compAccInData;
    /** Accummulated output data of all executions of component.
     */
    private long compAccOutData;
    
    /** Constructor for component statistics.
     *
     * @param compSingle  statistics of single component
     */
    protected CompMonitor(CompSingleMonitor compSingle) {
        // The name is fixed here and used as the tree key, so a later update with a different name
        // still lands on this same instance.
        compName = compSingle.compName;
        updateInstance(compSingle);
    }
    
    /** Clear the tree for all component statistics.
     */
    protected static synchronized void clear() {
        // Dropping the tree makes every query return null until updComponent creates a new one.
        // This method is synchronized, like the readers and the writer.
        compByName = null;
    }
    
    /** Retrieve the top component statistics for specified criterion.
     *
     * @param criterion  criterion for the selection of specified number of 
                         components
     * @param namePattern  pattern for all identifiers of components
     * @param maxResults maximum number of components in returned array
     */
    protected static synchronized  ComponentOverview[] getTopComponents(
            int criterion, String namePattern, int maxResults) {
	
        TopStruct topStruct;
        Collection
                hlpColl;
        Iterator
                hlpIter = null;
        CompMonitor
                compMon = null;
        ComponentOverview
                compOverview;
        Object[]
                resultComps;
        TopStruct
                retTopStruct;
        TopList
                topCompGrossTime,
                topCompNetTime,
                topCompOutData,
                topCompCallNum;
        int
                nrOfResults;
        boolean
                noRestrict,
                wildcard;
        
        hlpColl = null;
        compOverview = new ComponentOverview();
        topStruct = null;
        retTopStruct = null;
        topCompGrossTime = null;
        topCompNetTime = null;
        topCompOutData = null;
        topCompCallNum = null;
        resultComps = null;
        // A missing tree or a non-positive maximum gives null rather than an empty array.
        if (compByName == null ||
                maxResults < 1) {
            return null;
        }
        // A null pattern or a lone "*" selects every component. Any other pattern ending in "*" is
        // treated as a prefix.
        noRestrict = namePattern == null ||
                     namePattern.compareTo("*") == 0;
        wildcard = namePattern != null &&
                   namePattern.endsWith("*");
        if (noRestrict || wildcard) {
            hlpColl = getCompCollection(namePattern, noRestrict, wildcard);
            if (hlpColl != null) {
                hlpIter = hlpColl.iterator();
            }
        } else {
            // A pattern without a trailing "*" is an exact name lookup. It yields at most one
            // entry, and criterion and maxResults are ignored.
            compMon = (CompMonitor)compByName.get(namePattern);
            if (compMon != null) {
                resultComps = new ComponentOverview[1];
                compMon.getCompOverview(compOverview);
                resultComps[0] = compOverview;
                return (ComponentOverview[])resultComps;
            }
        }
        if ((noRestrict || wildcard) && hlpIter != null) {
            topStruct = new TopStruct();
            nrOfResults = hlpColl.size();
            // The result count is the smallest of the match count, maxResults and initMaxCompRet.
            // With 40 matches, maxResults 10 and the default 5000, the count is 10.
            if (nrOfResults > maxResults) {
                nrOfResults = maxResults;
            }
            if (nrOfResults > MonitorConfig.initMaxCompRet) {
                nrOfResults = MonitorConfig.initMaxCompRet;
            }
	    
            switch (criterion) {
            case MonitorConfig.TOPGROSSTIME:
                topCompGrossTime = new TopList(nrOfResults, 0);
                break;
            case MonitorConfig.TOPNETTIME:
                topCompNetTime = new TopList(nrOfResults, 0);
                break;
            case MonitorConfig.TOPOUTDATA:
                topCompOutData = new TopList(nrOfResults, 0);
                break;
            case MonitorConfig.TOPCALLNUM:
                // The second argument is 1 only for call counts and 0 for the time and data
                // averages. What it selects inside TopList is not shown here.
                topCompCallNum = new TopList(nrOfResults, 1);
                break;
            default:
                return null;
            }
	    
            while (hlpIter.hasNext()) {
                compMon = (CompMonitor)hlpIter.next();
                // One overview object is refilled on each pass. It is replaced only after the list
                // has taken ownership of it, so entries already stored are never overwritten.
                compMon.getCompOverview(compOverview);
		
                topStruct.obj = compOverview;
                topStruct.objName = compOverview.compName;
                switch (criterion) {
                case MonitorConfig.TOPGROSSTIME:
                    topStruct.value = compOverview.compAvgGrossTime;
                    retTopStruct = topCompGrossTime.insertElem(topStruct);
                    break;
                case MonitorConfig.TOPNETTIME:
                    topStruct.value = compOverview.compAvgNetTime;
                    retTopStruct = topCompNetTime.insertElem(topStruct);
                    break;
                case MonitorConfig.TOPOUTDATA:
                    topStruct.value = compOverview.compAvgOutData;
                    retTopStruct = topCompOutData.insertElem(topStruct);
                    break;
                case MonitorConfig.TOPCALLNUM:
                    topStruct.value = compOverview.compAccNr;
                    retTopStruct = topCompCallNum.insertElem(topStruct);
                    break;
                }	
                // insertElem gives back either the stored element itself or a struct holding a
                // displaced overview. A displaced overview is reused as the next buffer, and a
                // null obj means a fresh one is needed.
                if (retTopStruct != null) {
                    if (retTopStruct.obj == null) {
                        compOverview = new ComponentOverview();
                    } else {
                        compOverview = (ComponentOverview)retTopStruct.obj;
                    }
                }
            }
	    
            switch (criterion) {
            case MonitorConfig.TOPGROSSTIME:
                resultComps = topCompGrossTime.searchElems(null, nrOfResults);
                break;
            case MonitorConfig.TOPNETTIME:
                resultComps = topCompNetTime.searchElems(null, nrOfResults);
                break;
            case MonitorConfig.TOPOUTDATA:
                resultComps = topCompOutData.searchElems(null, nrOfResults);
                break;
            case MonitorConfig.TOPCALLNUM:
                resultComps = topCompCallNum.searchElems(null, nrOfResults);
                break;
            }
            // An empty or null selection from the top list becomes null, not an empty array.
            return buildComponentOverview(resultComps);
        } else {
            return null;
        }
    }
    
    /** Retrieve the component statistics matching the name pattern.
     *
     * @param namePattern pattern for all identifiers of components
     * @param maxResults maximum number of components in returned array
     */
    protected static synchronized ComponentOverview[] getComponents(
            String namePattern, int maxResults) {
	
        Collection
                hlpColl;
        Iterator
                hlpIter;
        CompMonitor
                compMon;
        ComponentOverview
                compOverview;
        ComponentOverview[]
                retComp;
        int
                nrOfResults;
        boolean
                noRestrict,
                wildcard;
        
        /* Default initializations.
         */
        hlpColl = null;
        hlpIter = null;
        compMon = null;
        retComp = null;
        // The same guards as getTopComponents: no tree or maxResults below 1 gives null.
        if (compByName == null ||
                maxResults < 1) {
            return null;
        }
        noRestrict = namePattern == null ||
                     namePattern.compareTo("*") == 0;
        wildcard = namePattern != null &&
                   namePattern.endsWith("*");
        if (noRestrict || wildcard) {
            hlpColl = getCompCollection(namePattern, noRestrict, wildcard);
            if (hlpColl != null) {
                hlpIter = hlpColl.iterator();
            }
            if (hlpIter != null) {
        	// The cap is the minimum of the match count, maxResults and initMaxCompRet. A prefix
        	// matching nothing gives a size of 0, and that returns null.
        	nrOfResults = hlpColl.size();
        	if (nrOfResults > maxResults) {
                    nrOfResults = maxResults;
        	}
                if (nrOfResults > MonitorConfig.initMaxCompRet) {
                    nrOfResults = MonitorConfig.initMaxCompRet;
                }
                if (nrOfResults <= 0) {
                    return null;
                }
                retComp = new ComponentOverview[nrOfResults];
                // Entries come back in TreeMap order, which is ascending by name, and stop at the
                // cap.
                for (int ii = 0;
                        ii < nrOfResults && hlpIter.hasNext();
                        ii++) {
                    compOverview = new ComponentOverview();
                    compMon = (CompMonitor)hlpIter.next();
                    compMon.getCompOverview(compOverview);
		
                    retComp[ii] = compOverview;
                }
            }
        } else {
            compMon = (CompMonitor)compByName.get(namePattern);
            if (compMon != null) {
                compOverview = new ComponentOverview();
                retComp = new ComponentOverview[1];
                compMon.getCompOverview(compOverview);
                retComp[0] = compOverview;
            }
        }
        return retComp;
    }
    
    /** Update the statistics for a specific component.
     *
     * @param compSingle  statistics of single component
     */
    protected static synchronized void updComponent(CompSingleMonitor compSingle){
        CompMonitor
                compAcc;
        
        // The tree is created lazily, so the first update after clear() starts a new period.
        if (compByName == null) {
            compByName = new TreeMap();
        }
        // The name is the key, so all executions of one name are folded into a single CompMonitor.
        compAcc = (CompMonitor)compByName.get(compSingle.compName);
        if (compAcc != null) {
            compAcc.updateInstance(compSingle);
        } else {
            compAcc = new CompMonitor(compSingle);
            compByName.put(compSingle.compName, compAcc);
        }
    }
    
    /** Retrieve collection of components specified by interval.
     *
     * @param namePattern  pattern for all identifiers of components
     * @param noRestrict flag for full interval of components without specified
                         restriction
     * @param wildcard flag for interval of components specified by identifier
                       included wildcard
     */
    private static Collection getCompCollection(String namePattern,
            boolean noRestrict, boolean wildcard) {
        String namePrefix;
        String nameUpperValue;
        SortedMap hlpMap;
        Collection hlpColl;
        
        hlpMap = null;
        hlpColl = null;
        namePrefix = null;
        nameUpperValue = null;
        if (noRestrict) {
            // values() is a live view of the tree. Callers iterate it while holding the class
            // lock.
            hlpColl = compByName.values();
        } else if (wildcard) {
            // The trailing "*" is stripped. For "ABC*" the range is from "ABC" up to "ABD",
            // excluding "ABD", which covers every key starting with "ABC".
            namePrefix = namePattern.substring(0, namePattern.length() - 1);
            nameUpperValue = upperValue(namePrefix);
            if (nameUpperValue != null) {
                hlpMap = compByName.subMap(namePrefix, nameUpperValue);
            } else {
                hlpMap = compByName.tailMap(namePrefix);
            }
            if (hlpMap != null) {
                hlpColl = hlpMap.values();
            }
        }
        return hlpColl;
    }
    
    /** Build array of component statistics from intermediate information.
     *
     * @param compArr intermediate array of component statistics
     */
    private static ComponentOverview[] buildComponentOverview(Object[] compArr) {
        ComponentOverview[] resultComps;
        
        if (compArr == null ||
                compArr.length == 0) {
            return null;
        }
        int nrOfRequests = compArr.length;
        resultComps = new ComponentOverview[nrOfRequests];
        for (int ii = 0; ii < nrOfRequests; ii++) {
            // Each element must be a ComponentOverview, or the cast fails.
            resultComps[ii] = (ComponentOverview)compArr[ii];
        }
        return resultComps;
    }
    
    /** Calculate the upper value of an interval specified by a lower value.
     *
     * @param lowerValue  lower value specifying an interval
     */
    private static String upperValue(String lowerValue) {
        int
                len,
                ind;
        char[]
                chrArray;
        String
                hlpStr;
        
        len = lowerValue.length();
        chrArray = new char[len];
        lowerValue.getChars(0, len, chrArray, 0);
	
        ind = len-1;
        do {
            if (chrArray[ind] < Character.MAX_VALUE) {
                chrArray[ind]++;
                break;
            }
            // A character already at MAX_VALUE cannot grow, so the carry moves left. The zeroed
            // slot is dropped by the cut below.
            chrArray[ind] = 0;
        } while (--ind >= 0);
        if (ind >= 0) {
            // Only the characters up to and including the incremented one are kept.
            hlpStr = "";
            for (int jj = 0; jj <= ind; jj++) {
                hlpStr = hlpStr + chrArray[jj];
            }
        } else {
            hlpStr = null;
        }
        return hlpStr;
    }

    /** Update the statistics for an existing component.
     *
     * @param compSingle  statistics of single component
     */
    private void updateInstance(CompSingleMonitor compSingle) {
        // Every execution is counted, even when its gross time is unknown.
        compAccNr++;
        // A gross time of -1 means the component never ended, so it adds nothing to the time sums.
        if (compSingle.grossTime != -1) {
            compAccGrossTimeFilled++;
            compAccGrossTime = compAccGrossTime + compSingle.grossTime;
            // Net time is recorded only when the timing of every child is known. When no child
            // time was added, net equals gross.
            if (compSingle.childComplete) {
                compAccNetTimeFilled++;
                if (compSingle.subTime != -1) {
                    compAccNetTime =
                            compAccNetTime + (compSingle.grossTime -
                            compSingle.subTime);
                } else {
                    compAccNetTime = compAccNetTime + compSingle.grossTime;
                }
            }
        }
        // The foreign flag is sticky: once it is set, later updates never clear it.
        if (compSingle.foreignComp) {
            foreignComp = true;
        }
    }

    /** Get information for this component.
     *
     * @param compOverview pointer to overview information about the component
     */
    private void getCompOverview(ComponentOverview compOverview) {
        compOverview.compName = compName;
        compOverview.compAccNr = compAccNr;
        compOverview.compAccGrossTimeFilled = compAccGrossTimeFilled;
        compOverview.compAccNetTimeFilled = compAccNetTimeFilled;
        compOverview.compAccGrossTime = compAccGrossTime;
        compOverview.compAccNetTime = compAccNetTime;
        // A count of 0 gives an average of 0, so 0 cannot tell "no values" from a true zero. The
        // division is integer division, so sums 7 over 2 values give 3.
        if (compOverview.compAccGrossTimeFilled > 0) {
            compOverview.compAvgGrossTime = compOverview.compAccGrossTime / 
                                            compOverview.compAccGrossTimeFilled;
        } else {
            compOverview.compAvgGrossTime = 0;
        }
        if (compOverview.compAccNetTimeFilled > 0) {
            compOverview.compAvgNetTime = compOverview.compAccNetTime / 
                                          compOverview.compAccNetTimeFilled;
        } else {
            compOverview.compAvgNetTime = 0;
        }
        // Nothing in updateInstance adds to the output data fields, so this average stays 0.
        compOverview.compAccOutDataFilled = compAccOutDataFilled;
        compOverview.compAccOutData = compAccOutData;
        if (compOverview.compAccOutDataFilled > 0) {
            compOverview.compAvgOutData = compOverview.compAccOutData /
                                          compOverview.compAccOutDataFilled;
        } else {
            compOverview.compAvgOutData = 0;
        }
    }
}
