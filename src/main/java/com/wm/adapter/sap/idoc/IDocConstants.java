package com.wm.adapter.sap.idoc;

/**
 * Field names of the IDoc control and data records, in record order: the 2.x
 * structures EDI_DC / EDI_DD and the 3.x structures EDI_DC40 / EDI_DD40.
 */
public interface IDocConstants
{
	/** Control record fields of EDI_DC (2.x). */
	String[] FIELDS_CTR = { "TABNAM", "MANDT", "DOCNUM", "DOCREL", "STATUS", "DOCTYP", "DIRECT",
		"RCVPOR", "RCVPRT", "RCVPRN", "RCVSAD", "RCVLAD", "STD", "STDVRS", "STDMES", "MESCOD", "MESFCT",
		"OUTMOD", "TEST", "SNDPOR", "SNDPRT", "SNDPRN", "SNDSAD", "SNDLAD", "REFINT", "REFGRP", "REFMES",
		"ARCKEY", "CREDAT", "CRETIM", "MESTYP", "IDOCTYP", "CIMTYP", "RCVPFC", "SNDPFC", "SERIAL", "EXPRSS" };

	/** Descriptions of the FIELDS_CTR fields, index by index. */
	String[] FIELDS_CTR_DESCRIPTION = { "Name of table structure", "Client", "IDoc number",
		"SAP release for IDoc", "Status of IDoc", "IDoc type", "Direction",
		"Receiver port (SAP System, EDI subsystem)", "Partner type of receiver", "Partner number of receiver",
		"Receiver address (SADR)", "Logical address of receiver", "EDI standard, flag",
		"EDI standard, version and release", "EDI message type", "Logical message variant",
		"Logical message function", "Output mode", "Test flag",
		"Sender port (SAP System, EDI subsystem)", "Partner type of sender", "Partner number of sender",
		"Sender address (SADR)", "Logical address of sender", "Transmission file (EDI Interchange)",
		"Message group (EDI Message Group)", "Message (EDI Message)", "Key for external message archive",
		"IDoc created on", "IDoc created at", "Logical message type", "Basic type",
		"Extension (defined by customer)", "Partner function of receiver", "Partner function of sender",
		"EDI/ALE: Serialization field", "Overriding in inbound processing" };

	/** Control record fields of EDI_DC40 (3.x and later). */
	String[] FIELDS_CTR_40 = { "TABNAM", "MANDT", "DOCNUM", "DOCREL", "STATUS", "DIRECT", "OUTMOD",
		"EXPRSS", "TEST", "IDOCTYP", "CIMTYP", "MESTYP", "MESCOD", "MESFCT", "STD", "STDVRS", "STDMES",
		"SNDPOR", "SNDPRT", "SNDPFC", "SNDPRN", "SNDSAD", "SNDLAD", "RCVPOR", "RCVPRT", "RCVPFC", "RCVPRN",
		"RCVSAD", "RCVLAD", "CREDAT", "CRETIM", "REFINT", "REFGRP", "REFMES", "ARCKEY", "SERIAL" };

	/** Descriptions of the FIELDS_CTR_40 fields, index by index. */
	String[] FIELDS_CTR_40_DESCRIPTION = { "Name of table structure", "Client", "IDoc number",
		"SAP release for IDoc", "Status of IDoc", "Direction", "Output mode",
		"Overriding in inbound processing", "Test flag", "Name of basic type",
		"Extension (defined by customer)", "Message type", "Message code", "Message function",
		"EDI standard, flag", "EDI standard, version and release", "EDI message type",
		"Sender port (SAP System, external subsystem)", "Partner type of sender", "Partner function of sender",
		"Partner number of sender", "Sender address (SADR)", "Logical address of sender",
		"Receiver port", "Partner type of receiver", "Partner function of receiver",
		"Partner number of receiver", "Receiver address (SADR)", "Logical address of receiver",
		"IDoc created on", "IDoc created at", "Transmission file (EDI Interchange)",
		"Message group (EDI Message Group)", "Message (EDI Message)", "Key for external message archive",
		"EDI/ALE: Serialization field" };

	/** Data record fields of EDI_DD (2.x): SEGNAM at 4, HLEVEL at 6, SDATA at 8. */
	String[] FIELDS_DATA = { "TABNAM", "MANDT", "DOCNUM", "SEGNUM", "SEGNAM", "PSGNUM", "HLEVEL",
		"DTINT2", "SDATA" };

	/** Data record fields of EDI_DD40: SEGNAM at 0, HLEVEL at 5, SDATA at 6. */
	String[] FIELDS_DATA_40 = { "SEGNAM", "MANDT", "DOCNUM", "SEGNUM", "PSGNUM", "HLEVEL", "SDATA" };
}
