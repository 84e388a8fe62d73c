/*
 * Wraps one JCo IDoc segment so that it can serve both as a JCo IDocSegment and as an
 * IDataCodable. Nearly every interface method forwards straight to the wrapped segment and returns
 * JCo's own result, including raw, unwrapped JCo segments from navigation calls. getIData is where
 * the class adds behaviour. It builds an IData with the segment type under "name", the non-empty
 * string field values (collected by getSegmentRecord) under "fields", and, when children exist, a
 * "segments" array of new wrappers. Because each child is wrapped in this class, calling getIData
 * on a child produces the same shape one level down.
 */
package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSegmentIterator;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataCodable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * All state is the single wrapped segment reference, and no copy of its data is kept. Every read,
 * write, check toggle or removal made through this wrapper therefore acts on the JCo segment
 * itself and is seen by any other code holding that same segment.
 */
class IDocSegment implements com.sap.conn.idoc.IDocSegment, IDataCodable {

  /**
   * The wrapped JCo segment object.
   */
  private com.sap.conn.idoc.IDocSegment _jcoSegment;

  /**
   * A null argument is only reported through Log.log with the two codes shown; construction still
   * finishes and stores null. Any delegating method called later then dereferences null and throws
   * NullPointerException, while getIData fails at its first call on the segment.
   */
  protected IDocSegment(com.sap.conn.idoc.IDocSegment jcoSegment) {
    if (jcoSegment == null)
      Log.log(10, 108);

    _jcoSegment = jcoSegment;
  }

  /**
   * The new child comes back as JCo created it, not wrapped in this class. A caller that needs the
   * IData form must wrap it, as getIData does for existing children.
   */
  public final com.sap.conn.idoc.IDocSegment addChild(String segmentType) throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
    return _jcoSegment.addChild(segmentType);
  }

  /**
   * The subsequent flag is passed through unchanged, so where the child is placed is decided
   * entirely by JCo.
   */
  public final com.sap.conn.idoc.IDocSegment addChild(String segmentType, boolean subsequent) throws IDocMetaDataUnavailableException,
      IDocIllegalTypeException {
    return _jcoSegment.addChild(segmentType, subsequent);
  }

  /**
   * Each addSibling overload returns JCo's segment directly. The metadata and illegal-type
   * exceptions are not caught here, so an unknown or disallowed segment type reaches the caller
   * unchanged.
   */
  public final com.sap.conn.idoc.IDocSegment addSibling() throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
    return _jcoSegment.addSibling();
  }

  public final com.sap.conn.idoc.IDocSegment addSibling(boolean subsequent) throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
    return _jcoSegment.addSibling(subsequent);
  }

  public final com.sap.conn.idoc.IDocSegment addSibling(String segmentType) throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
    return _jcoSegment.addSibling(segmentType);
  }

  public final com.sap.conn.idoc.IDocSegment addSibling(String segmentType, boolean subsequent) throws IDocMetaDataUnavailableException,
      IDocIllegalTypeException {
    return _jcoSegment.addSibling(segmentType, subsequent);
  }

  /**
   * The validation methods catch nothing. An IDocSyntaxException or missing metadata from JCo
   * propagates to the caller, and a successful call returns with no value.
   */
  public final void checkChildSegmentsOccurrenceLimits() throws IDocMetaDataUnavailableException, IDocSyntaxException {
    _jcoSegment.checkChildSegmentsOccurrenceLimits();
  }

  public final void checkMandatoryChildSegments() throws IDocMetaDataUnavailableException, IDocSyntaxException {
    _jcoSegment.checkMandatoryChildSegments();
  }

  public final void checkSyntax() throws IDocMetaDataUnavailableException, IDocSyntaxException {
    _jcoSegment.checkSyntax();
  }

  public final void checkSyntax(int options) throws IDocMetaDataUnavailableException, IDocSyntaxException {
    _jcoSegment.checkSyntax(options);
  }

  /**
   * Toggling value or datatype checking changes a flag held inside the wrapped segment, so
   * isFieldValueCheckingEnabled and isFieldDatatypeCheckingEnabled report the result. The boolean
   * overloads pass applyToChildren through so that JCo decides whether child segments change too.
   */
  public final void disableFieldValueChecking() {
    _jcoSegment.disableFieldValueChecking();
  }

  public final void disableFieldValueChecking(boolean applyToChildren) {
    _jcoSegment.disableFieldValueChecking(applyToChildren);
  }

  public final void enableFieldValueChecking() {
    _jcoSegment.enableFieldValueChecking();
  }

  public final void enableFieldValueChecking(boolean applyToChildren) {
    _jcoSegment.enableFieldValueChecking(applyToChildren);
  }

  public final void disableFieldDatatypeChecking() {
    _jcoSegment.disableFieldDatatypeChecking();
  }

  public final void disableFieldDatatypeChecking(boolean applyToChildren) {
    _jcoSegment.disableFieldDatatypeChecking(applyToChildren);
  }

  public final void enableFieldDatatypeChecking() {
    _jcoSegment.enableFieldDatatypeChecking();
  }

  public final void enableFieldDatatypeChecking(boolean applyToChildren) {
    _jcoSegment.enableFieldDatatypeChecking(applyToChildren);
  }

  /**
   * Index bounds and the result for an out-of-range index come from JCo; nothing is checked here.
   */
  public final com.sap.conn.idoc.IDocSegment getChild(int index) {
    return _jcoSegment.getChild(index);
  }

  public final com.sap.conn.idoc.IDocSegment[] getChildren() {
    return _jcoSegment.getChildren();
  }

  public final com.sap.conn.idoc.IDocSegment[] getChildren(String segmentType) {
    return _jcoSegment.getChildren(segmentType);
  }

  public final IDocSegmentIterator getChildrenIterator() {
    return _jcoSegment.getChildrenIterator();
  }

  public final IDocSegmentIterator getChildrenIterator(String segmentType) {
    return _jcoSegment.getChildrenIterator(segmentType);
  }

  public final String getDefinition() {
    return _jcoSegment.getDefinition();
  }

  public final IDocSegmentIterator getDescendantsIterator() {
    return _jcoSegment.getDescendantsIterator();
  }

  public final String getDescription() {
    return _jcoSegment.getDescription();
  }

  public final com.sap.conn.idoc.IDocDocument getDocument() {
    return _jcoSegment.getDocument();
  }

  public final com.sap.conn.idoc.IDocSegment getFirstChild() {
    return _jcoSegment.getFirstChild();
  }

  public final com.sap.conn.idoc.IDocSegment getFirstChild(String segmentType) {
    return _jcoSegment.getFirstChild(segmentType);
  }

  /**
   * Field-matching overloads come in pairs. The index form cannot fail on lookup, while the name
   * form declares IDocFieldNotFoundException because the name must first be resolved against the
   * segment's fields.
   */
  public final com.sap.conn.idoc.IDocSegment getFirstChild(String segmentType, int fieldIndex, String fieldValue) {
    return _jcoSegment.getFirstChild(segmentType, fieldIndex, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getFirstChild(String segmentType, String fieldName, String fieldValue)
      throws IDocFieldNotFoundException {
    return _jcoSegment.getFirstChild(segmentType, fieldName, fieldValue);
  }

  /**
   * Descendant searches go below direct children, unlike getFirstChild. The result is again a raw
   * JCo segment.
   */
  public final com.sap.conn.idoc.IDocSegment getFirstDescendant(String segmentType) {
    return _jcoSegment.getFirstDescendant(segmentType);
  }

  public final com.sap.conn.idoc.IDocSegment getFirstDescendant(String segmentType, int fieldIndex, String fieldValue) {
    return _jcoSegment.getFirstDescendant(segmentType, fieldIndex, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getFirstDescendant(String segmentType, String fieldName, String fieldValue)
      throws IDocFieldNotFoundException {
    return _jcoSegment.getFirstDescendant(segmentType, fieldName, fieldValue);
  }

  public final int getHierarchyLevel() {
    return _jcoSegment.getHierarchyLevel();
  }

  public final com.sap.conn.idoc.IDocSegment getLastChild() {
    return _jcoSegment.getLastChild();
  }

  public final com.sap.conn.idoc.IDocSegment getLastChild(String segmentType) {
    return _jcoSegment.getLastChild(segmentType);
  }

  public final com.sap.conn.idoc.IDocSegment getLastChild(String segmentType, int fieldIndex, String fieldValue) {
    return _jcoSegment.getLastChild(segmentType, fieldIndex, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getLastChild(String segmentType, String fieldName, String fieldValue)
      throws IDocFieldNotFoundException {
    return _jcoSegment.getLastChild(segmentType, fieldName, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getNext() {
    return _jcoSegment.getNext();
  }

  public final com.sap.conn.idoc.IDocSegment getNext(String segmentType) {
    return _jcoSegment.getNext(segmentType);
  }

  public final com.sap.conn.idoc.IDocSegment getNext(String segmentType, int fieldIndex, String fieldValue) {
    return _jcoSegment.getNext(segmentType, fieldIndex, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getNext(String segmentType, String fieldName, String fieldValue)
      throws IDocFieldNotFoundException {
    return _jcoSegment.getNext(segmentType, fieldName, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getNextDescendant(String segmentType) {
    return _jcoSegment.getNextDescendant(segmentType);
  }

  public final com.sap.conn.idoc.IDocSegment getNextDescendant(String segmentType, int fieldIndex, String fieldValue) {
    return _jcoSegment.getNextDescendant(segmentType, fieldIndex, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getNextDescendant(String segmentType, String fieldName, String fieldValue)
      throws IDocFieldNotFoundException {
    return _jcoSegment.getNextDescendant(segmentType, fieldName, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getNextSibling() {
    return _jcoSegment.getNextSibling();
  }

  public final com.sap.conn.idoc.IDocSegment getNextSibling(String segmentType) {
    return _jcoSegment.getNextSibling(segmentType);
  }

  public final com.sap.conn.idoc.IDocSegment getNextSibling(String segmentType, int fieldIndex, String fieldValue) {
    return _jcoSegment.getNextSibling(segmentType, fieldIndex, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getNextSibling(String segmentType, String fieldName, String fieldValue)
      throws IDocFieldNotFoundException {
    return _jcoSegment.getNextSibling(segmentType, fieldName, fieldValue);
  }

  /**
   * The count here is what getIData uses to size its child array, and it is compared with zero to
   * decide whether a "segments" entry is written at all.
   */
  public final int getNumChildren() {
    return _jcoSegment.getNumChildren();
  }

  public final int getNumChildren(String segmentType) {
    return _jcoSegment.getNumChildren(segmentType);
  }

  public final int getNumDescendants() {
    return _jcoSegment.getNumDescendants();
  }

  public final int getNumDescendants(String segmentType) {
    return _jcoSegment.getNumDescendants(segmentType);
  }

  public final com.sap.conn.idoc.IDocSegment getParent() {
    return _jcoSegment.getParent();
  }

  public final com.sap.conn.idoc.IDocSegment getPrevious() {
    return _jcoSegment.getPrevious();
  }

  public final com.sap.conn.idoc.IDocSegment getPrevious(String segmentType) {
    return _jcoSegment.getPrevious(segmentType);
  }

  public final com.sap.conn.idoc.IDocSegment getPrevious(String segmentType, int fieldIndex, String fieldValue) {
    return _jcoSegment.getPrevious(segmentType, fieldIndex, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getPrevious(String segmentType, String fieldName, String fieldValue)
      throws IDocFieldNotFoundException {
    return _jcoSegment.getPrevious(segmentType, fieldName, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getPreviousSibling() {
    return _jcoSegment.getPreviousSibling();
  }

  public final com.sap.conn.idoc.IDocSegment getPreviousSibling(String segmentType) {
    return _jcoSegment.getPreviousSibling(segmentType);
  }

  public final com.sap.conn.idoc.IDocSegment getPreviousSibling(String segmentType, int fieldIndex, String fieldValue) {
    return _jcoSegment.getPreviousSibling(segmentType, fieldIndex, fieldValue);
  }

  public final com.sap.conn.idoc.IDocSegment getPreviousSibling(String segmentType, String fieldName, String fieldValue)
      throws IDocFieldNotFoundException {
    return _jcoSegment.getPreviousSibling(segmentType, fieldName, fieldValue);
  }

  public final IDocSegmentMetaData getSegmentMetaData() {
    return _jcoSegment.getSegmentMetaData();
  }

  /**
   * Always returns null.
   */
  public final String getSegmentNumber() {
    return null;
  }

  public final String getType() {
    return _jcoSegment.getType();
  }

  public final boolean isChild() {
    return _jcoSegment.isChild();
  }

  public final boolean isLeaf() {
    return _jcoSegment.isLeaf();
  }

  public final boolean isParent() {
    return _jcoSegment.isParent();
  }

  public final boolean isRoot() {
    return _jcoSegment.isRoot();
  }

  /**
   * Removal detaches the wrapped JCo segment from its tree, but this wrapper keeps its reference,
   * so later calls still reach the detached segment.
   */
  public final boolean remove() {
    return _jcoSegment.remove();
  }

  public final boolean removeChild(com.sap.conn.idoc.IDocSegment child) {
    return _jcoSegment.removeChild(child);
  }

  public final void checkFieldValue(int index) throws IDocSyntaxException {
    _jcoSegment.checkFieldValue(index);
  }

  public final void checkFieldValues() throws IDocSyntaxException {
    _jcoSegment.checkFieldValues();
  }

  /**
   * Every typed getter leaves the conversion to JCo. An IDocConversionException for an
   * incompatible value, and IDocFieldNotFoundException for an unknown name, propagate without
   * handling.
   */
  public final java.math.BigDecimal getBigDecimal(int index) throws IDocConversionException {
    return _jcoSegment.getBigDecimal(index);
  }

  public final java.math.BigDecimal getBigDecimal(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getBigDecimal(name);
  }

  public final java.math.BigInteger getBigInteger(int index) throws IDocConversionException {
    return _jcoSegment.getBigInteger(index);
  }

  public final java.math.BigInteger getBigInteger(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getBigInteger(name);
  }

  public final byte[] getByteArray(int index) throws IDocConversionException {
    return _jcoSegment.getByteArray(index);
  }

  public final byte[] getByteArray(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getByteArray(name);
  }

  public final char getChar(int index) throws IDocConversionException {
    return _jcoSegment.getChar(index);
  }

  public final char getChar(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getChar(name);
  }

  public final java.util.Date getDate(int index) throws IDocConversionException {
    return _jcoSegment.getDate(index);
  }

  public final java.util.Date getDate(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getDate(name);
  }

  public final double getDouble(int index) throws IDocConversionException {
    return _jcoSegment.getDouble(index);
  }

  public final double getDouble(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getDouble(name);
  }

  public final int getInt(int index) throws IDocConversionException {
    return _jcoSegment.getInt(index);
  }

  public final int getInt(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getInt(name);
  }

  public final long getLong(int index) throws IDocConversionException {
    return _jcoSegment.getLong(index);
  }

  public final long getLong(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getLong(name);
  }

  public final String getName(int index) {
    return _jcoSegment.getName(index);
  }

  public final int getNumFields() {
    return _jcoSegment.getNumFields();
  }

  public final short getShort(int index) throws IDocConversionException {
    return _jcoSegment.getShort(index);
  }

  public final short getShort(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getShort(name);
  }

  /**
   * getSegmentRecord relies on this index form to read every field as text, whatever the field's
   * declared datatype, when building the "fields" entry of getIData.
   */
  public final String getString(int index) {
    return _jcoSegment.getString(index);
  }

  public final String getString(String name) throws IDocFieldNotFoundException {
    return _jcoSegment.getString(name);
  }

  public final IDocRecordMetaData getRecordMetaData() {
    return _jcoSegment.getRecordMetaData();
  }

  public final java.util.Date getTime(int index) throws IDocConversionException {
    return _jcoSegment.getTime(index);
  }

  public final java.util.Date getTime(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getTime(name);
  }

  public final Object getValue(int index) throws IDocConversionException {
    return _jcoSegment.getValue(index);
  }

  public final Object getValue(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getValue(name);
  }

  /**
   * The position is resolved through the record metadata rather than the segment, so it reflects
   * field layout and can be passed to any of the index-based getters and setters. For example, the
   * third field yields 2.
   */
  public final int indexOf(String name) throws IDocFieldNotFoundException, IDocConversionException {
    return _jcoSegment.getRecordMetaData().indexOf(name);
  }

  public final boolean isFieldValueCheckingEnabled() {
    return _jcoSegment.isFieldValueCheckingEnabled();
  }

  public final boolean isFieldDatatypeCheckingEnabled() {
    return _jcoSegment.isFieldDatatypeCheckingEnabled();
  }

  /**
   * Each setValue overload forwards both index and value unchanged. Conversion and, depending on
   * the checking flags above, syntax validation happen in JCo and surface as
   * IDocConversionException or IDocSyntaxException.
   */
  public final void setValue(int index, byte[] value) throws IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(index, value);
  }

  public final void setValue(int index, char value) throws IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(index, value);
  }

  public final void setValue(int index, double value) throws IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(index, value);
  }

  public final void setValue(int index, int value) throws IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(index, value);
  }

  public final void setValue(int index, long value) throws IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(index, value);
  }

  public final void setValue(int index, Object value) throws IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(index, value);
  }

  public final void setValue(int index, short value) throws IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(index, value);
  }

  public final void setValue(int index, String value) throws IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(index, value);
  }

  /**
   * The name-based setters add IDocFieldNotFoundException because the name is resolved before the
   * value is stored.
   */
  public final void setValue(String name, byte[] value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(name, value);
  }

  public final void setValue(String name, char value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(name, value);
  }

  public final void setValue(String name, double value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(name, value);
  }

  public final void setValue(String name, int value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(name, value);
  }

  public final void setValue(String name, long value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(name, value);
  }

  public final void setValue(String name, Object value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(name, value);
  }

  public final void setValue(String name, short value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(name, value);
  }

  public final void setValue(String name, String value) throws IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException {
    _jcoSegment.setValue(name, value);
  }

  public String[][] toFieldNameStringValuePairs(String[][] nameValuePairs, boolean withoutEmptyValues, AtomicInteger returnedPairs) {
    /* Not implemented: always returns an empty array. */
    return new String[0][];
  }

  // For IDataCodable

  public final void setIData(IData idata) {
  }

  /**
   * Segment as IData. Name is set to the segment type.
   */
  public final IData getIData() {
    // A fresh IData is created on every call, so the result reflects the segment's current
    // contents and no earlier result is reused.
    IData idata = SAPAdapterUtil.createIData();
    IDataCursor idc = idata.getCursor();
    // The segment type, not a description or definition, becomes the "name" entry, so two segments
    // of the same type cannot be told apart by name alone.
    idc.insertAfter("name", _jcoSegment.getType());

    // Add the fields.
    IData fields = this.getSegmentRecord();
    // The fields are inserted after "name", so the keys appear in the order name, fields and, when
    // present, segments.
    idc.insertAfter("fields", (Object) fields);

    // With zero children the "segments" key is omitted entirely rather than written as an empty
    // array, so a leaf produces only "name" and "fields".
    int numChildren = _jcoSegment.getNumChildren();
    if (numChildren > 0) {
      // The array is typed as IDataCodable so that each element can be turned into IData in turn.
      // For three children it has length three, and element i wraps the child at position i.
      IDataCodable[] idataSegments = new IDataCodable[numChildren];
      com.sap.conn.idoc.IDocSegment[] idocSegments = _jcoSegment.getChildren();
      for (int i = 0; i < numChildren; i++) {
        // Each child is wrapped here because getChildren returns raw JCo segments, which do not
        // implement IDataCodable. A grandchild is wrapped only when that child's own getIData
        // runs, so the tree is converted one level per call.
        idataSegments[i] = new IDocSegment(idocSegments[i]);
      }
      // Add the children
      idc.insertAfter("segments", idataSegments);
    }

    // The returned IData holds wrappers, not converted child data, for the children. Their content
    // is read from JCo only when getIData is called on them.
    return idata;

  }

  /*
   * Collects the non-empty field values, keyed by field name.
   */
  private IData getSegmentRecord() {
    // The result is a flat IData keyed by field name. It has no entries for fields whose text is
    // empty, so a segment whose fields are all empty yields an empty IData.
    IData idata = SAPAdapterUtil.createIData();
    IDataCursor idc = idata.getCursor();
    int numFields = _jcoSegment.getNumFields();
    for (int i = 0; i < numFields; i++) {
      // Every field is read through getString regardless of its datatype, so numbers and dates
      // appear in the string form JCo produces.
      String segmentData = _jcoSegment.getString(i);
      // Only a length of zero is skipped. For fields A = "X" and B = "" the result holds only A
      // mapped to "X", and a value of one space is still kept.
      if (segmentData.length() > 0)
        idc.insertAfter(_jcoSegment.getName(i), segmentData);
    }
    return idata;
  }

}
