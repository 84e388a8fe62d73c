package com.wm.adapter.sap.monitor;

/**
 * Fixed-size ranking of the largest values. Slots are never moved; each slot carries a rank (1 is
 * the highest), and rank 0 marks a free slot.
 */
class TopList {
	protected TopStruct[] topList;

	private Object[] resultList;

	private long minValue;

	private int size;

	private int nextEntry;

	protected TopList(int nrOfElem, long minValueParam) {

		// creation of the top list premises the overall declaration of
		// nrOfElem number of elements.
		topList = new TopStruct[nrOfElem];
		this.size = nrOfElem;
		nextEntry = 0;
		// Stored one below the given minimum, so a value equal to the given minimum still passes
		// the strict comparison in insertElem.
		minValue = minValueParam - 1;

		// Indexed by rank, which ranges from 1 to size, so index 0 stays unused.
		resultList = new Object[nrOfElem + 1];
	}

	/**
	 * Method to insert a new element into the list. If the value of the element
	 * is smaller than the smallest element, then nothing will be filled in and
	 * thereby no change takes place.
	 * 
	 * @param topStruct
	 *            - Element whose value, name and object are to be inserted
	 * @return - Indicates if the entry had to be deleted for entering a new
	 *         entry. In this case you receive the pointer to this element.
	 *         Otherwise the return value is null.
	 */
	protected TopStruct insertElem(TopStruct topStruct) {

		// declarations and inits
		long value = topStruct.value;
		TopStruct returnElem = null;
		int insertIndex = nextEntry;

		// A new value takes the best rank among the entries it beats; each of those drops by one.
		// The entry pushed to rank size plus one has its slot reused. For example, with size 3 and
		// values 9, 5, 2, inserting 6 gives it rank 2, moves 5 to rank 3, and replaces 2.
		if (value > minValue) {
			int rank = nextEntry + 1;
			// determination of position where the value should be inserted
			for (int i = 0; i < nextEntry; i++) {
				if (topList[i].rank != 0) {
					// take over a new rank and check if this necessited a
					// correction
					// of the minimal value
					if (value > topList[i].value) {
						if (rank > topList[i].rank)
							rank = topList[i].rank;
						if (topList[i].rank == size - 1)
							minValue = topList[i].value;
						if (topList[i].rank == size)
							insertIndex = i;
						topList[i].rank++;
					}
				} else {
					// here is a free position, therefore it will be appropriate
					// for storing
					if (insertIndex == nextEntry)
						insertIndex = i;
				}
			}

			returnElem = new TopStruct();

			// A non-null result means a slot was taken. obj is set only when a full list overwrote
			// an existing entry.
			if (nextEntry == size && topList[insertIndex].obj != null) {
				// check, if something was erased
				returnElem.obj = topList[insertIndex].obj;
			} else {
				// I'm not quite that, if there any case, where a TopStruct is
				// stored
				// and no corresponding obj instance is given (if the list really
				// is
				// full or an other obj is deleted). Therefore now it's better to
				// be safe than sorry
				returnElem.obj = null;
				// as error indication, check if all elements are still free and
				// if there missing there are more elements in list
				if (insertIndex == nextEntry) {
					topList[insertIndex] = new TopStruct();
					nextEntry++;
				}
			}

			topList[insertIndex].rank = rank;
			topList[insertIndex].value = value;
			topList[insertIndex].objName = topStruct.objName;
			topList[insertIndex].obj = topStruct.obj;

			// Once the list is full, the lowest-ranked value becomes the threshold for later
			// inserts.
			if (rank == size)
				minValue = value;
		}
		return (returnElem);
	}

	/**
	 * Method for the result determination from an array, which is sorted with
	 * descending rank. One single object will be returned, multiple ones can be
	 * given in the hit list of several elements.
	 * 
	 * @param namePattern
	 *            - Name Filter
	 * @param maxResults
	 *            - max. number of returned elements
	 * @return Array of result elements, sorted descending beginning from the
	 *         best result i.e. starting from the element with the highest rank.
	 */
	protected Object[] searchElems(String namePattern, int maxResults) {

		String namePrefix = null;
		boolean noRestrict;
		boolean wildcard;
		int foundResults = 0;
		Object[] returnObjs;

		noRestrict = namePattern == null || namePattern.compareTo("*") == 0;
		wildcard = namePattern != null && namePattern.endsWith("*");

		if (wildcard && !noRestrict)
			namePrefix = namePattern.substring(0, namePattern.length() - 1);

		for (int i = 0; i < nextEntry; i++) {
			if (topList[i].obj != null) {
				if (noRestrict) {
					// no restriction to request, direct write in table
					foundResults++;
					// Matches are placed by rank so that the second pass returns them in
					// descending order.
					resultList[topList[i].rank] = topList[i].obj;
				} else if (wildcard) {
					// wildcard search i.e. prefix name match
					if (topList[i].objName.startsWith(namePrefix)) {
						foundResults++;
						resultList[topList[i].rank] = topList[i].obj;
					}
				} else {
					// full name match
					if (topList[i].objName.compareTo(namePattern) == 0) {
						foundResults++;
						resultList[topList[i].rank] = topList[i].obj;
					}
				}
			}
		}

		// Results are capped after the scan; the second pass still clears every buffer slot so the
		// next search starts empty.
		if (foundResults > maxResults)
			foundResults = maxResults;

		if (foundResults > 0) {
			returnObjs = new Object[foundResults];

			int j = 0;
			for (int i = 1; i <= nextEntry; i++) {
				if (resultList[i] != null) {
					if (j < foundResults) {
						returnObjs[j] = resultList[i];
						j++;
					}
					// the resultList is filled with some content and this should
					// be
					// taken away now. It is forbidden for the request handler
					// to
					// call search operations simultaneously, but there might be
					// multiple
					// calls with similar results.
					resultList[i] = null;
				}
			}

			return returnObjs;
		} else
			return null;
	}
}
