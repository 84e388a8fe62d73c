package com.wm.pkg.sap.idoc;

import com.wm.util.Values;

/**
 * Wraps a segment Values record whose header fields sit at top level and whose data fields sit in
 * the nested "SDATA" record.
 */
public class IDOCSegment {

    private Values _segment = null;
    private Values _sdata = null;
    /**
     * Stays -1 until setIndex is called; nothing here keeps it in step with the position in a
     * parent.
     */
    private int _idx = -1;

    public IDOCSegment(Values segment) {
        setValues(segment);
    }

    /**
     * Creates the SDATA record and links it into the segment before setting the name, so header
     * and data accessors share the same object.
     */
    public IDOCSegment(String segmentName) {
        _segment = new Values();
        _sdata = new Values();
        _segment.put("SDATA", _sdata);
        setName(segmentName);
    }

    /**
     * Retrieve the name of this segment.
     * @return the segment name, e.g, "E1EDP01"
     */
    public String getName() {
        if(_segment!=null) {
            return _segment.getString("SEGNAM");
        }
        return null;
    }

    /**
     * Set the name of the segment on the header structure under the "SEGNAM" and "TABNAM" fields.
     * @param segmentName the segment name
     */
    public void setName(String segmentName) {
        // TABNAM and SEGNAM always receive the same name here.
        this.setHeader("TABNAM", segmentName);
        this.setHeader("SEGNAM", segmentName);
    }

    /**
     * Retrieve the specified field from this segment's header structure.
     * @param fieldName the case sensitive name of the field to return, e.g., "HLEVEL"
     * @return the field value
     */
    public String getHeader(String fieldName) {
        if(_segment!=null) {
            return _segment.getString(fieldName);
        }
        return null;
    }

    /**
     * Set the specified field on this segment's header structure.
     * @param fieldName the case sensitive name of the field, e.g, "HLEVEL"
     * @param value the value of the field
     */
    public void setHeader(String fieldName, String value) {
        if(_segment!=null) {
            _segment.put(fieldName, value);
        }
    }

    /**
     * Retrieve the specified field from this segment's data structure.
     * @param fieldName the case sensitive name of the field, e.g., "EMPFN"
     * @return the field value
     */
    public String getSDATA(String fieldName) {
        if(_sdata!=null) {
            return _sdata.getString(fieldName);
        }
        return null;
    }

    /**
     * Set the specified field on this segment's data structure.
     * @param fieldName the case sensitive name of the field, e.g, "EMPFN"
     * @param value the value of the field
     */
    public void setSDATA(String fieldName, String value) {
        if(_sdata!=null) {
            _sdata.put(fieldName, value);
        }
    }

    /**
     * Remove the specified field from this segment's data structure.
     * @param fieldName the case sensitive name of the field, e.g, "EMPFN"
     */
    public void removeSDATA(String fieldName) {
        if(_sdata!=null) {
            _sdata.remove(fieldName);
        }
    }

    /**
     * Retrieve the index of this segment, within its parent segment.
     * @return the current index of this segment
     */
    public int getIndex() {
        return _idx;
    }

    /**
     * Set the index of this segment, within its parent segment.
     * @param idx the new index
     */
    public void setIndex(int idx) {
        this._idx = idx;
    }

    /**
     * Retrieve the internal IS segment structure
     * @return the segment structure
     */
    public Values getValues() {
        return _segment;
    }

    /**
     * Set the internal IS segment structure
     * @param segment the segment structure
     */
    public void setValues(Values segment) {
        this._segment = segment;
        // Dereferences segment at once, so a null argument throws; a segment without "SDATA"
        // leaves the data accessors as no-ops.
        this._sdata = segment.getValues("SDATA");
    }

    @Override
    public String toString() {
        return _segment.toString();
    }

    /**
     * Converts a physical segment name to its logical name, without forcing the cut-off.
     * @param externalName Physical Name (including IDOC Extension) to convert to Logical Name
     * @return the logical name
     */
    public static String getInternalName(String externalName) {
        return getInternalName(externalName, false);
    }

    /**
     * Returns the logical internal name for a physical segment name. A trailing three-digit version
     * is stripped (together with a preceding underscore for short names), and a 2nd character '2'
     * is replaced by '1' for names starting with E, Y or Z.
     * @param externalName the physical segment name, e.g., E2COBK_001
     * @param forceCutOff inverts the length check that decides whether the version is stripped
     * @return the logical name
     */
    public static String getInternalName(String externalName, boolean forceCutOff) {
        // Becomes false when any of the last three characters is not a digit, so only a trailing
        // three-digit version is stripped.
        boolean version = true;
        // if 2nd char is 1, it doesn't start with Y and forceCutOff is false, then just return it
        if (externalName.charAt(1)=='1' && externalName.charAt(0) != 'Y' && !forceCutOff) {
            return externalName;
        }
        // Checks the last three characters; a name shorter than three characters makes charAt
        // throw.
        for (int i=externalName.length()-1; i>externalName.length()-4;i--) {
            if (!Character.isDigit(externalName.charAt(i))) {
                version = false;
            }
        }

        StringBuffer ib;
        // The XOR strips the version from names longer than seven characters unless forceCutOff is
        // set, which strips it only from names of seven or fewer, e.g. E2B0004 is cut only when
        // forced.
        if (version && (externalName.length()>7 ^ forceCutOff)) {
            // Index of the character just before the three version digits, e.g. 6 for E2COBK_001.
            int len = externalName.length()-4;
            // Short names drop the underscore before the version, so E2COBK_001 gives E2COBK;
            // otherwise that character is kept, e.g. Z2BUJKL008 gives Z2BUJKL0.
            if (len < 7 && externalName.charAt(len)=='_') {
                ib = new StringBuffer(externalName.substring(0,len));
            } else {
                ib = new StringBuffer(externalName.substring(0,len+1));
            }
        } else {
            ib = new StringBuffer(externalName);
        }
        // For names starting with E, Y or Z in either case, a '2' in second place maps to '1', so
        // E2COBK becomes E1COBK.
        switch (ib.charAt(0)) {
        case 'Y':
        case 'y':
        case 'Z':
        case 'z':
        case 'E':
        case 'e':
            if (ib.charAt(1)=='2') {
                ib.setCharAt(1, '1');
            }
            break;
        }
        return ib.toString();
    }

    /**
     * Runs getInternalName on sample names with and without forceCutOff and prints the results.
     */
    public static void main(String[] argv) {
        System.out.println(getInternalName("/BIC/CIFC0000000081", true));
        System.out.println(getInternalName("/BIC/CIFC0000000081", false));
        System.out.println(getInternalName("E2B0004", true));
        System.out.println(getInternalName("E2B0004", false));
        System.out.println(getInternalName("Z2BUJKL008", true));
        System.out.println(getInternalName("Z2BUJKL008", false));
        System.out.println(getInternalName("Y2K14GS001", true));
        System.out.println(getInternalName("Y2K14GS001", false));
        System.out.println(getInternalName("Y1BLAOR000", true));
        System.out.println(getInternalName("Y1BLAOR000", false));
        System.out.println(getInternalName("Z2KNA1_001", true));
        System.out.println(getInternalName("Z2KNA1_001", false));
        System.out.println(getInternalName("E2COBK_001", true));
        System.out.println(getInternalName("E2COBK_001", false));
    }

}
