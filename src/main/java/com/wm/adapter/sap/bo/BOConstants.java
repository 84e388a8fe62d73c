package com.wm.adapter.sap.bo;

/**
 * Field names used in the event container element records and in the event input parameters.
 */
public interface BOConstants {

	// Getting a JCoTable:  " The row index is zero-based". 
	// Therefore table offset = TAB_INDEX - 1.
	String CFIELD_NAME_ELEMENT = "ELEMENT";
	String CFIELD_NAME_TAB_INDEX = "TAB_INDEX";
	String CFIELD_NAME_ELEMLENGTH = "ELEMLENGTH";
	String CFIELD_NAME_TYPE = "TYPE";
	String CFIELD_NAME_VALUE = "VALUE";

    // Interface Input Fields
	String _EVT_CREATION_DATE =  "_EVT_CREATION_DATE"; //DATS 8 Date at which the event was created.
	String _EVT_CREATION_TIME = "_EVT_CREATION_TIME"; //TIMS 4 Time at which the event was created.
	String _EVT_CREATOR = "_EVT_CREATOR";   //CHAR 12 User who caused the event to be created.
	String _EVT_ID = "_EVT_ID";    //NUMC 20 Unique identification of the event
	String _EVT_LANGUAGE = "_EVT_LANGUAGE";     //LANG 1 Language Code
	String _EVT_LOG_UPDATE = "_EVT_LOG_UPDATE";  //X 1 Checkbox
	String _EVT_NAME = "_EVT_NAME";   //CHAR 32 Name of the event
	String _EVT_OBJKEY = "_EVT_OBJKEY";    // Object Key of the Instance for which the Event Occurred
	String _EVT_OBJTYPE = "_EVT_OBJTYPE";  //CHAR 10 Object Type of the Instance for which the Event Occurred
	String _EVT_RECEIVER_ID = "_EVT_RECEIVER_ID"; //CHAR 40 Event Receivers Receiver ID
	String _EVT_OBJECT = "_EVT_OBJECT";
}
