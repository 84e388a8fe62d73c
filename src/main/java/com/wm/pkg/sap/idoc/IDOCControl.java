package com.wm.pkg.sap.idoc;

import com.wm.util.Values;

public class IDOCControl {

    private Values _control = null;

    public IDOCControl(Values control) {
        setValues(control);
    }

    /**
     * Starts with an empty record, so getField and setField work at once; the other constructor
     * may store null, which turns them into no-ops.
     */
    public IDOCControl() {
        _control = new Values();
    }

    /**
     * Retrieve the specified field from this control record.
     * @param fieldName the case sensitive name of the field to return, e.g., "DOCTYP"
     * @return the field value
     */
    public String getField(String fieldName) {
        if(_control!=null) {
            return _control.getString(fieldName);
        }
        return null;
    }

    /**
     * Set the specified field on this control record.
     * @param fieldName the case sensitive name of the field to return, e.g., "DOCTYP"
     * @param value the value of the field
     */
    public void setField(String fieldName, String value) {
        if(_control!=null) {
            _control.put(fieldName, value);
        }
    }

    /**
     * Return the internal IS Values object.
     * @return the IS Values
     */
    public Values getValues() {
        return _control;
    }

    /**
     * Set the internal IS Values object.
     * @param control the new control record
     */
    public void setValues(Values control) {
        _control = control;
    }

    /**
     * Throws a NullPointerException when the record was set to null, unlike the null-guarded
     * accessors.
     */
    @Override
    public String toString() {
        return _control.toString();
    }


}
