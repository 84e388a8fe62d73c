package com.wm.adapter.sap.monitor;

/**
 * Overview monitor for the retrieval of condensed historical performance
 * information.
 * 
 */
public class OverviewMonitor
{
    /** Call the source to retrieve the top request statistics.
     *
     * @param retOverview         kind of overview returned for the requests
     * @param criterion           criterion for request statistics
     * @param namePattern         pattern for all identifiers of requests
     * @param maxResults          maximum number of requests in returned array
     */
    public static RequestOverview[] getTopRequests(int retOverview,
            int criterion, String namePattern, int maxResults)
    {
	// This is a pure pass-through. Null handling and synchronization belong to RequestMonitor.
	return RequestMonitor.getTopRequests(retOverview, criterion, namePattern,
		maxResults);
    }
    
    /** Call the source to retrieve the summary of request statistics.
     */
    public static RequestSummary getSummaryOfRequests()
    {
	return RequestMonitor.getSummaryOfRequests();
    }

    /** Call the source to retrieve components statistics.
     *
     * @param namePattern         pattern for all identifiers of components
     * @param maxResults          maximum number of components in returned array
     */
    public static ComponentOverview[] getComponents(String namePattern,
            int maxResults)
    {
	// The result can be null when there is no data, no match, or maxResults is below 1.
	return CompMonitor.getComponents(namePattern, maxResults);
    }
}
