/*
 * Models one IDoc segment as a node in a tree: field data is held through the IDataRecord base,
 * and child segments sit in an ordered list, over which the SAP JCo IDocSegment navigation API is
 * implemented. Segments are added one by one with addChild/addSibling, or attached in bulk through
 * setIData, which decodes a name/fields/segments IData. Each attach records the parent, the owning
 * document and a computed hierarchy level. The navigation methods walk the tree in document order,
 * which is preorder: parent first, then its children from left to right. Type, definition and
 * hierarchy level come from SAP segment metadata once setSegmentMetaData has run on the root with
 * a repository, and fall back to the record name and computed level before that.
 */
package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegmentIterator;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.rt.SegmentIterator;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.FastBufferedWriter;
import com.wm.adapter.sap.util.FastStringBuffer;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataCodable;

import java.io.StringWriter;

/**
 * IDataSegment is an interface between Java IDoc Object
 * and SAP's Segment model in IDoc
 */
public class IDataSegment
	extends IDataRecord
	implements com.sap.conn.idoc.IDocSegment, IDataCodable {
	// ------------------------------  CLASS MEMBERS  --------------------------------
	/**
	 * Serial version of this class.
	 */
	private static final long serialVersionUID = 1000L;

	/**
	 * Owning document, shared by every segment of a tree; it is copied from the parent when a
	 * subtree is attached and set to null across a subtree when that subtree is removed.
	 */
	private IDataDocument _document = null;

	// Class Hierarchy.
	private IDataSegment _parentSegment = null;
	
	/**
	 * Children in IDoc order; this order defines the preorder walk used by getNext, getPrevious
	 * and the descendant searches.
	 */
	private IDataSegmentList _childSegments = new IDataSegmentList(4);
	
	/**
	 * Read once at class load; when true, setSegmentMetaData looks up root metadata without the
	 * document's SAP release.
	 */
	private static boolean _ignoreIDocRelease = false;

	/**
	 * Depth computed from position in the tree: a newly built segment has 0, and each attached
	 * child gets its parent's value plus one. getHierarchyLevel uses it only while no metadata is
	 * resolved.
	 */
	private int _hLevel = 0;
	
	/**
	 * Resolved by setSegmentMetaData. Being transient, it is not serialized, so a deserialized
	 * segment reports type, definition and level from its own name and computed depth until
	 * metadata is set again.
	 */
	private transient IDocSegmentMetaData _segmentMetaData;
	
	static {
		String ignoreIDocRel = SAPConfig.getProperty ("watt.sap.idoc.ignoreIDocRelease");

		// The flag is set only for the values yes or true, ignoring case and surrounding spaces; a
		// missing property leaves it false.
		if ((ignoreIDocRel != null ) && ((ignoreIDocRel.trim().equalsIgnoreCase("yes"))
		    || ignoreIDocRel.trim().equalsIgnoreCase("true")))
		{
		    _ignoreIDocRelease = true;
		}
		
	}

	// ----------------------------- PUBLIC CONSTRUCTORS  -----------------------------

	/**
	 * The IDataSegment constructor.
	 */
	public IDataSegment() {
		// Builds a detached segment with no document, name or field data; setIData can fill it
		// later.
		this(null, null, null);
	}

	// ---------------------------- PROTECTED CONSTRUCTORS ----------------------------

	/**
	 * The IDataSegment constructor.
	 * @param document
	 * @param name
	 */
	protected IDataSegment(IDataDocument document, String name) {
		this(document, name, null);
	}

	/**
	 * The IDataSegment constructor.
	 * @param name
	 */
	protected IDataSegment(String name) {
		this(null, name, null);
	}

	/**
	 * The IDataSegment constructor.
	 * @param name
	 * @param idata
	 */
	protected IDataSegment(String name, IData idata) {
		this(null, name, idata);
	}

	/**
	 * The IDataSegment constructor, the default constructor is equivalent to this.
	 * @param document
	 * @param name
	 * @param idata
	 */
	protected IDataSegment(IDataDocument document, String name, IData idata) {
		// Name and field data are kept by IDataRecord; the document may be null until
		// addChild(IDataSegment) attaches this segment under a parent.
		super(name, idata);
		_document = document;
	} // IDataSegment

	public final com.sap.conn.idoc.IDocSegment addChild(String segmentType)
		throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
		return addChild(segmentType, true);
	}

	public final com.sap.conn.idoc.IDocSegment addChild(
		String segmentType,
		boolean subsequent)
		throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
		// A null type fails with NullPointerException and an empty one with
		// IDocIllegalTypeException, before any segment is created.
		checkSegmentType(segmentType);
		IDataSegment childSegment = new IDataSegment(_document, segmentType);
		// Keeps segments of one type together. With subsequent, the new child goes right after the
		// last child of that type; otherwise it goes right before the first one. With no child of
		// that type it goes at the end or at index 0. Example: for children A,B,A, addChild("A",
		// true) gives A,B,A,new and addChild("A", false) gives new,A,B,A.
		if (subsequent) {
			IDataSegment segment =
				_childSegments.getLastSegmentOfType(segmentType);
			if (segment != null) {
				_childSegments.addAfter(segment, childSegment);
			} else {
				_childSegments.add(childSegment);
			}
		} else {
			IDataSegment segment =
				_childSegments.getFirstSegmentOfType(segmentType);
			if (segment != null) {
				_childSegments.addBefore(segment, childSegment);
			} else {
				_childSegments.add(0, childSegment);
			}
		}
		// The new child shares this document and sits one level deeper; no metadata is attached,
		// so its type is its name until setSegmentMetaData runs on the root again.
		childSegment._parentSegment = this;
		childSegment._hLevel = this._hLevel + 1;
		return childSegment;
	}

	public final com.sap.conn.idoc.IDocSegment addSibling()
		throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
		return addSibling(true);
	}

	public final com.sap.conn.idoc.IDocSegment addSibling(boolean subsequent)
		throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
		// A root has no parent list to insert into, so a sibling for it is refused with
		// IDocIllegalTypeException.
		if (_parentSegment == null) {
			String message =
				com.wm.adapter.sap.util.Error.getErrorMessage(
					108,
					WmSAPExceptionBundle.IDOCS_ROOT_SEGMENT_WITH_SIBLINGS);
			throw new IDocIllegalTypeException(this, message);
		}
		String segmentType = getType();
		IDataSegment siblingSegment =
			new IDataSegment(_document, segmentType);
		// The sibling takes this segment's type and goes after the last or before the first child
		// of that type in the parent's list, which need not be directly beside this segment.
		if (subsequent) {
			IDataSegment segment =
				_parentSegment._childSegments.getLastSegmentOfType(segmentType);
			_parentSegment._childSegments.addAfter(segment, siblingSegment);
		} else {
			IDataSegment segment =
				_parentSegment._childSegments.getFirstSegmentOfType(segmentType);
			_parentSegment._childSegments.addBefore(segment, siblingSegment);
		}
		siblingSegment._parentSegment = _parentSegment;
		siblingSegment._hLevel = this._hLevel;
		return siblingSegment;
	}

	public final com.sap.conn.idoc.IDocSegment addSibling(String segmentType)
		throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
		if (_parentSegment == null) {
			String message =
				com.wm.adapter.sap.util.Error.getErrorMessage(
					108,
					WmSAPExceptionBundle.IDOCS_ROOT_SEGMENT_WITH_SIBLINGS);
			throw new IDocIllegalTypeException(this, message);
		}
		checkSegmentType(segmentType);
		// A sibling of the same type follows the typed placement of addSibling(boolean); a
		// different type is added as a child of the parent, after the parent's existing children
		// of that type.
		if (segmentType.equals(getType())) {
			return addSibling(true);
		} else {
			return _parentSegment.addChild(segmentType, true);
		}
	}

	public final com.sap.conn.idoc.IDocSegment addSibling(
		String segmentType,
		boolean subsequent)
		throws IDocMetaDataUnavailableException, IDocIllegalTypeException {
		if (_parentSegment == null) {
			String message =
				com.wm.adapter.sap.util.Error.getErrorMessage(
					108,
					WmSAPExceptionBundle.IDOCS_ROOT_SEGMENT_WITH_SIBLINGS);
			throw new IDocIllegalTypeException(this, message);
		}
		checkSegmentType(segmentType);
		// Same split as addSibling(String), but the subsequent flag is passed on in both branches.
		if (segmentType.equals(getType())) {
			return addSibling(subsequent);
		} else {
			return _parentSegment.addChild(segmentType, subsequent);
		}
	}

	/**
	 * The occurrence and syntax checks are not implemented here; each of these check methods
	 * throws UnsupportedOperationException with a localized message that names the method.
	 */
	public final void checkChildSegmentsOccurrenceLimits()
		throws IDocMetaDataUnavailableException, IDocSyntaxException {
		throw new UnsupportedOperationException(
			SAPAdapter.getMessage(
			WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED,
			"com.wm.adapter.sap.idoc.IDataSegment#checkChildSegmentsOccurrenceLimits()"));
	}

	public final void checkMandatoryChildSegments()
		throws IDocMetaDataUnavailableException, IDocSyntaxException {
		throw new UnsupportedOperationException(
			SAPAdapter.getMessage(
			WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED,
			"com.wm.adapter.sap.idoc.IDataSegment#checkMandatoryChildSegments()"));
	}

	public final void checkSyntax()
		throws IDocMetaDataUnavailableException, IDocSyntaxException {
		throw new UnsupportedOperationException(
			SAPAdapter.getMessage(
			WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED,
			"com.wm.adapter.sap.idoc.IDataSegment#checkSyntax()"));
	}

	public final void checkSyntax(int options)
		throws IDocMetaDataUnavailableException, IDocSyntaxException {
		throw new UnsupportedOperationException(
			SAPAdapter.getMessage(
			WmSAPResourceBundle.WMSAP_OPERATION_NOT_SUPPORTED,
			"com.wm.adapter.sap.idoc.IDataSegment#checkSyntax(int)"));
	}

	/**
	 * The field value and datatype checking switches accept the call and change nothing.
	 */
	public final void disableFieldValueChecking(boolean applyToChildren) {
	}

	public final void enableFieldValueChecking(boolean applyToChildren) {
	}
	
	public void disableFieldDatatypeChecking(boolean applyToChildren) {}
	
	public void enableFieldDatatypeChecking(boolean applyToChildren) {}

	public final com.sap.conn.idoc.IDocSegment getChild(int index) {
		return _childSegments.get(index);
	}

	public final com.sap.conn.idoc.IDocSegment[] getChildren() {
		return _childSegments.toArray();
	}

	final IDataCodable[] getChildrenAsIDataCodable() {
		return _childSegments.toIDataCodableArray();
	}

	final IDataSegment[] getChildrenAsIDataSegment() {
		return _childSegments.toIDataSegmentArray();
	}

	/**
	 * A null type or an empty child list yields a new zero-length array rather than null.
	 */
	public final com.sap.conn.idoc.IDocSegment[] getChildren(String segmentType) {
		if (segmentType == null || _childSegments.isEmpty()) {
			return new com.sap.conn.idoc.IDocSegment[0];
		}
		return _childSegments.getSegmentArrayOfType(
			segmentType);
	}

	/**
	 * Iteration is delegated to the JCo runtime SegmentIterator built over this segment.
	 */
	public final IDocSegmentIterator getChildrenIterator() {
		return new SegmentIterator(
			this,
			5);
	}

	public final IDocSegmentIterator getChildrenIterator(String segmentType) {
		return new SegmentIterator(
			this,
			5,
			segmentType);
	}

	/**
	 * Once metadata is resolved its definition is returned; before that the segment type is
	 * returned, which is then the record name.
	 */
	public final String getDefinition() {
		if (_segmentMetaData != null) {
			return _segmentMetaData.getDefinition();
		} else {
			return getType();
		}
	}

	public final IDocSegmentIterator getDescendantsIterator() {
		return new SegmentIterator(
			this,
			6);
	}

	/**
	 * Returns null until metadata is resolved.
	 */
	public final String getDescription() {
		if (_segmentMetaData != null) {
			return _segmentMetaData.getDescription();
		} else {
			return null;
		}
	}

	public final com.sap.conn.idoc.IDocDocument getDocument() {
		return _document;
	}

	public final com.sap.conn.idoc.IDocSegment getFirstChild() {
		return _childSegments.first();
	}

	public final com.sap.conn.idoc.IDocSegment getFirstChild(String segmentType) {
		return _childSegments.getFirstSegmentOfType(
			segmentType);
	}

	public final com.sap.conn.idoc.IDocSegment getFirstChild(
		String segmentType,
		int fieldIndex,
		String fieldValue) {
		if (segmentType == null) {
			return null;
		}
		// Linear scan from the first child. A match needs the type and the string value of the
		// field at fieldIndex to equal the arguments; when no child matches, the loop runs off the
		// end and null is returned.
		IDataSegment segment = _childSegments.first();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldIndex).equals(fieldValue)) {
				break;
			}
			segment = _childSegments.getNext(segment);
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getFirstChild(
		String segmentType,
		String fieldName,
		String fieldValue)
		throws IDocFieldNotFoundException {
		if (segmentType == null || fieldName == null) {
			return null;
		}
		// Same scan as the index variant, reading the field by name; a null type or field name
		// returns null without scanning.
		IDataSegment segment = _childSegments.first();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldName).equals(fieldValue)) {
				break;
			}
			segment = _childSegments.getNext(segment);
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getFirstDescendant(String segmentType) {
		if (_childSegments.isEmpty() || segmentType == null) {
			return null;
		}
		// A direct child of the type wins first. Otherwise each child subtree is searched
		// recursively and the hit with the smallest hierarchy level is kept. A shallower match in
		// a later branch therefore beats a deeper one in an earlier branch, and equal levels keep
		// the earlier branch.
		com.sap.conn.idoc.IDocSegment segment = getFirstChild(segmentType);
		if (segment == null) {
			IDataSegment childSegment = _childSegments.first();
			int firstChildHLevel = childSegment.getHierarchyLevel();
			int hLevel = Integer.MAX_VALUE;
			while (childSegment != null) {
				com.sap.conn.idoc.IDocSegment descSegment = childSegment.getFirstDescendant(segmentType);
				if (descSegment != null
					&& descSegment.getHierarchyLevel() < hLevel) {
					// First candidate, or a nearer branch found
					segment = descSegment;
					hLevel = segment.getHierarchyLevel();
					// The children already failed the direct check, so a hit one level below them
					// is the shallowest possible. Example: with children at level 2, a hit at
					// level 3 gives 3 - 1 <= 2 and the scan stops.
					if (hLevel - 1 <= firstChildHLevel) {
						// One level down, no way for nearer branch
						break;
					}
				}
				childSegment = _childSegments.getNext(childSegment);
			}
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getFirstDescendant(
		String segmentType,
		int fieldIndex,
		String fieldValue) {
		if (_childSegments.isEmpty() || segmentType == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment =
			getFirstChild(segmentType, fieldIndex, fieldValue);
		if (segment == null) {
			IDataSegment childSegment = _childSegments.first();
			int firstChildHLevel = childSegment.getHierarchyLevel();
			int hLevel = Integer.MAX_VALUE;
			while (childSegment != null) {
				com.sap.conn.idoc.IDocSegment descSegment = childSegment.getFirstDescendant(segmentType, fieldIndex, fieldValue);
				if (descSegment != null
					&& descSegment.getHierarchyLevel() < hLevel) {
					// First candidate, or a nearer branch found
					segment = descSegment;
					hLevel = segment.getHierarchyLevel();
					if (hLevel - 1 <= firstChildHLevel) {
						// One level down, no way for nearer branch
						break;
					}
				}
				childSegment = _childSegments.getNext(childSegment);
			}
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getFirstDescendant(
		String segmentType,
		String fieldName,
		String fieldValue)
		throws IDocFieldNotFoundException {
		if (_childSegments.isEmpty() || segmentType == null || fieldName == null) {
			return null;
		}
		// Same nearest-level search, matching the field by name; a null field name returns null at
		// once.
		com.sap.conn.idoc.IDocSegment segment = getFirstChild(segmentType, fieldName, fieldValue);
		if (segment == null) {
			IDataSegment childSegment = _childSegments.first();
			int firstChildHLevel = childSegment.getHierarchyLevel();
			int hLevel = Integer.MAX_VALUE;
			while (childSegment != null) {
				com.sap.conn.idoc.IDocSegment descSegment = childSegment.getFirstDescendant(segmentType, fieldName, fieldValue);
				if (descSegment != null
					&& descSegment.getHierarchyLevel() < hLevel) {
					// First candidate, or a nearer branch found
					segment = descSegment;
					hLevel = segment.getHierarchyLevel();
					if (hLevel - 1 <= firstChildHLevel) {
						// One level down, no way for nearer branch
						break;
					}
				}
				childSegment = _childSegments.getNext(childSegment);
			}
		}
		return segment;
	}

	/**
	 * The metadata level wins when resolved; otherwise the depth computed when the segment was
	 * attached is returned.
	 */
	public final int getHierarchyLevel() {
		if (_segmentMetaData != null) {
			return _segmentMetaData.getHierarchyLevel();
		} else {
			return _hLevel;
		}
	}

	public final com.sap.conn.idoc.IDocSegment getLastChild() {
		return _childSegments.last();
	}

	public final com.sap.conn.idoc.IDocSegment getLastChild(String segmentType) {
		return _childSegments.getLastSegmentOfType(
			segmentType);
	}

	public final com.sap.conn.idoc.IDocSegment getLastChild(
		String segmentType,
		int fieldIndex,
		String fieldValue) {
		if (segmentType == null) {
			return null;
		}
		// Scans backwards from the last child, so the match closest to the end is returned, or
		// null if none.
		IDataSegment segment = _childSegments.last();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldIndex).equals(fieldValue)) {
				break;
			}
			segment = _childSegments.getPrevious(segment);
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getLastChild(
		String segmentType,
		String fieldName,
		String fieldValue)
		throws IDocFieldNotFoundException {
		if (segmentType == null || fieldName == null) {
			return null;
		}
		IDataSegment segment = _childSegments.last();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldName).equals(fieldValue)) {
				break;
			}
			segment = _childSegments.getPrevious(segment);
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getNext() {
		com.sap.conn.idoc.IDocSegment segment;
		// Preorder successor: for a parent it is the first child. A leaf climbs from itself
		// through its ancestors and returns the first next sibling it finds, or null once past the
		// root, which means this is the last segment of the tree. Example: in R(A(A1),B), A1 has
		// no next sibling, so the climb reaches A and returns B.
		if (_childSegments.isEmpty()) {
			IDataSegment thisSegment = this;
			do {
				segment = thisSegment.getNextSibling();
				thisSegment = thisSegment._parentSegment;
			} while (segment == null && thisSegment != null);
		} else {
			segment = _childSegments.first();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getNext(String segmentType) {
		if (segmentType == null) {
			return null;
		}
		// Walks forward in document order from here, so the search can leave this subtree and run
		// to the end of the document.
		com.sap.conn.idoc.IDocSegment segment = getNext();
		while (segment != null) {
			if (segmentType.equals(segment.getType())) {
				break;
			}
			segment = segment.getNext();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getNext(
		String segmentType,
		int fieldIndex,
		String fieldValue) {
		if (segmentType == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment = getNext();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldIndex).equals(fieldValue)) {
				break;
			}
			segment = segment.getNext();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getNext(
		String segmentType,
		String fieldName,
		String fieldValue)
		throws IDocFieldNotFoundException {
		if (segmentType == null || fieldName == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment = getNext();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldName).equals(fieldValue)) {
				break;
			}
			segment = segment.getNext();
		}
		return segment;
	}

	// get next descendant with segment type
	public final com.sap.conn.idoc.IDocSegment getNextDescendant(String segmentType) {
		if (segmentType == null || _childSegments.isEmpty()) {
			return null;
		}
		// Walks in document order from the first child and returns null as soon as the walk
		// reaches a segment not deeper than this one, which marks the end of this subtree.
		// Example: this at level 1 with a single child C at level 2; the step after C lands on the
		// next level-1 segment, 1 <= 1, and the search ends.
		com.sap.conn.idoc.IDocSegment segment = _childSegments.first();
		int hLevel = getHierarchyLevel();
		while (segment != null) {
			if (segmentType.equals(segment.getType())) {
				break;
			}
			segment = segment.getNext();
			// Do not go beyond this level of hierarchy
			if (segment != null && segment.getHierarchyLevel() <= hLevel) {
				return null;
			}
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getNextDescendant(
		String segmentType,
		int fieldIndex,
		String fieldValue) {
		if (segmentType == null || _childSegments.isEmpty()) {
			return null;
		}
		// Same bounded walk as getNextDescendant(String), also matching the field at fieldIndex.
		com.sap.conn.idoc.IDocSegment segment = _childSegments.first();
		int hLevel = getHierarchyLevel();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldIndex).equals(fieldValue)) {
				break;
			}
			segment = segment.getNext();
			// Do not go beyond this level of hierarchy
			if (segment != null && segment.getHierarchyLevel() <= hLevel) {
				return null;
			}
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getNextDescendant(
		String segmentType,
		String fieldName,
		String fieldValue)
		throws IDocFieldNotFoundException {
		if (segmentType == null
			|| fieldName == null
			|| _childSegments.isEmpty()) {
			return null;
		}
		// Same bounded walk, matching the field by name.
		com.sap.conn.idoc.IDocSegment segment = _childSegments.first();
		int hLevel = getHierarchyLevel();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldName).equals(fieldValue)) {
				break;
			}
			segment = segment.getNext();
			// Do not go beyond this level of hierarchy
			if (segment != null && segment.getHierarchyLevel() <= hLevel) {
				return null;
			}
		}
		return segment;
	}

	/**
	 * Sibling order is the parent's child list; a root has no siblings and gets null.
	 */
	public final com.sap.conn.idoc.IDocSegment getNextSibling() {
		if (_parentSegment == null) {
			return null;
		} else {
			return _parentSegment._childSegments.getNext(this);
		}
	}

	public final com.sap.conn.idoc.IDocSegment getNextSibling(String segmentType) {
		if (segmentType == null) {
			return null;
		}
		// Steps from sibling to sibling and skips segments of other types, ending with null after
		// the last sibling.
		com.sap.conn.idoc.IDocSegment segment = getNextSibling();
		while (segment != null) {
			if (segmentType.equals(segment.getType())) {
				break;
			}
			segment = segment.getNextSibling();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getNextSibling(
		String segmentType,
		int fieldIndex,
		String fieldValue) {
		if (segmentType == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment = getNextSibling();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldIndex).equals(fieldValue)) {
				break;
			}
			segment = segment.getNextSibling();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getNextSibling(
		String segmentType,
		String fieldName,
		String fieldValue)
		throws IDocFieldNotFoundException {
		if (segmentType == null || fieldName == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment = getNextSibling();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldName).equals(fieldValue)) {
				break;
			}
			segment = segment.getNextSibling();
		}
		return segment;
	}

	public final int getNumChildren() {
		return _childSegments.size();
	}

	public final int getNumChildren(String type) {
		if (type == null) {
			return 0;
		}
		int numChildren = 0;
		// Counts by stepping through type-filtered siblings from the first child of that type; a
		// null type counts 0.
		com.sap.conn.idoc.IDocSegment segment = getFirstChild(type);
		while (segment != null) {
			numChildren++;
			segment = segment.getNextSibling(type);
		}
		return numChildren;
	}

	public final int getNumDescendants() {
		// The children plus each child's descendants, recursively, so the total covers the whole
		// subtree without this segment.
		int numOfDescendants = _childSegments.size();
		if (numOfDescendants > 0) {
			com.sap.conn.idoc.IDocSegment[] segment = _childSegments.getArray();
			for (int i = 0; i < _childSegments.size(); i++) {
				numOfDescendants += segment[i].getNumDescendants();
			}
		}
		return numOfDescendants;
	}

	public final int getNumDescendants(String type) {
		int numDescendants = 0;
		// At each level this adds the direct children of the type, then recurses into every child
		// whatever its type; a leaf returns 0.
		if (_childSegments.size() > 0) {
			numDescendants = getNumChildren(type);
			com.sap.conn.idoc.IDocSegment[] segment =
				_childSegments.getArray();
			for (int i = 0; i < _childSegments.size(); i++) {
				numDescendants += segment[i].getNumDescendants(type);
			}
		}
		return numDescendants;
	}

	public final com.sap.conn.idoc.IDocSegment getParent() {
		return _parentSegment;
	}

	public final com.sap.conn.idoc.IDocSegment getPrevious() {
		// Preorder predecessor: the last, deepest descendant of the previous sibling, or the
		// parent when there is no previous sibling, which is null for the root. Example: in
		// R(A(A1,A2(X)),B), getPrevious on B goes from A to A2 to X and returns X.
		com.sap.conn.idoc.IDocSegment segment = getPreviousSibling();
		if (segment == null) {
			return this.getParent();
		} else {
			while (segment.getNumChildren() > 0) {
				segment = segment.getLastChild();
			}
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getPrevious(String segmentType) {
		if (segmentType == null) {
			return null;
		}
		// Walks backward in document order and may run up to the root, after which it returns
		// null.
		com.sap.conn.idoc.IDocSegment segment = getPrevious();
		while (segment != null) {
			if (segmentType.equals(segment.getType())) {
				break;
			}
			segment = segment.getPrevious();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getPrevious(
		String segmentType,
		int fieldIndex,
		String fieldValue) {
		if (segmentType == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment = getPrevious();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldIndex).equals(fieldValue)) {
				break;
			}
			segment = segment.getPrevious();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getPrevious(
		String segmentType,
		String fieldName,
		String fieldValue)
		throws IDocFieldNotFoundException {
		if (segmentType == null || fieldName == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment = getPrevious();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldName).equals(fieldValue)) {
				break;
			}
			segment = segment.getPrevious();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getPreviousSibling() {
		if (_parentSegment == null) {
			return null;
		} else {
			return _parentSegment._childSegments.getPrevious(this);
		}
	}

	public final com.sap.conn.idoc.IDocSegment getPreviousSibling(String segmentType) {
		if (segmentType == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment = getPreviousSibling();
		while (segment != null) {
			if (segmentType.equals(segment.getType())) {
				break;
			}
			segment = segment.getPreviousSibling();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getPreviousSibling(
		String segmentType,
		int fieldIndex,
		String fieldValue) {
		if (segmentType == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment = getPreviousSibling();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldIndex).equals(fieldValue)) {
				break;
			}
			segment = segment.getPreviousSibling();
		}
		return segment;
	}

	public final com.sap.conn.idoc.IDocSegment getPreviousSibling(
		String segmentType,
		String fieldName,
		String fieldValue)
		throws IDocFieldNotFoundException {
		if (segmentType == null || fieldName == null) {
			return null;
		}
		com.sap.conn.idoc.IDocSegment segment = getPreviousSibling();
		while (segment != null) {
			if (segmentType.equals(segment.getType())
				&& segment.getString(fieldName).equals(fieldValue)) {
				break;
			}
			segment = segment.getPreviousSibling();
		}
		return segment;
	}

	final public IDocSegmentMetaData getSegmentMetaData() throws UnsupportedOperationException {
		// Logs a message and returns null, rather than throwing, when metadata has not been
		// resolved.
		if (_segmentMetaData != null) {
			return _segmentMetaData;
		} else {
			Log.log(11, 108, recordName);
			return null;
		}
	}

	/**
	 * Segment numbers are not tracked, so this returns null.
	 */
	final public String getSegmentNumber() {
		return null;
	}

	public final String getType() {
		// The metadata type once resolved; before that the record name serves as the type.
		if (_segmentMetaData != null) {
			return _segmentMetaData.getType();
		} else {
			return recordName;
		}
	}

	/**
	 * Root and child are decided by the parent link; leaf and parent are decided by the child
	 * list.
	 */
	public final boolean isChild() {
		return _parentSegment != null;
	}

	public final boolean isLeaf() {
		return _childSegments.isEmpty();
	}

	public final boolean isParent() {
		return !_childSegments.isEmpty();
	}

	public final boolean isRoot() {
		return _parentSegment == null;
	}

	public final boolean remove() {
		// A root cannot remove itself and returns false.
		if (_parentSegment != null) {
			return _parentSegment.removeChild(this);
		} else {
			return false;
		}
	}

	public final boolean removeChild(com.sap.conn.idoc.IDocSegment child) {
		if (child == null || _childSegments == null) {
			return false;
		}
		// Only IDataSegment instances are accepted here; anything else returns false. On success
		// the child is unlinked from this parent, and it and its whole subtree lose their
		// document.
		if (child instanceof IDataSegment) {
			IDataSegment childSeg = (IDataSegment) child;
			boolean isRemoved = _childSegments.remove(childSeg);
			if (isRemoved) {
				childSeg._parentSegment = null;
				childSeg.removeFromDocument();
			}
			return isRemoved;
		} else {
			return false;
		}
	}

	// ------------------------ INTERFACE METHODS (IDataCodable) ------------------

	public final void setIData(IData idata) {
		// Reads the keys name, fields and segments; an absent key leaves that part unchanged. When
		// segments is present, the existing children are detached first. Each entry must be an
		// IDataSegment and is attached in order through addChild(IDataSegment), which sets parent,
		// document and level for its subtree.
		IDataCursor idc = idata.getCursor();
		if (idc.first("name")) {
			recordName = (String) idc.getValue();
		}
		if (idc.first("fields")) {
			setSDataRecord((IData) idc.getValue());
		}
		if (idc.first("segments")) {
			removeAllChildren();
			IDataCodable[] idataSegments;
			idataSegments = (IDataCodable[]) idc.getValue();

			for (int i = 0; i < idataSegments.length; i++) {
				addChild((IDataSegment) idataSegments[i]);
			}
		}
		idc.destroy();
	}

	public final IData getIData() {
		IData idata = SAPAdapterUtil.createIData();
		IDataCursor idc = idata.getCursor();
		idc.insertAfter("name", recordName);
		idc.insertAfter("fields", recordData);
		// The segments key is written only when there are children, so an IData taken from a leaf
		// leaves any existing children in place when it is fed back to setIData.
		if (_childSegments.size() > 0) {
			idc.insertAfter("segments", _childSegments.toIDataCodableArray());
		}
		idc.destroy();
		return idata;
	}

	// ---------------------- INTERNAL METHODS ----------------
	public final void setSegmentMetaData(IDocRepository repository)
		throws SAPBasicException {
		if (_parentSegment != null) {
			// Do this only to the top level segment of the IDoc
			return;
		}
		// Set recursively for each child segment all metadata in the same traversal
		String cimType = _document.getIDocTypeExtension();
		// The root must belong to a document, since the IDoc type, extension and release are read
		// from it; the release is skipped when the ignore-release property is set.
		String idocType = _document.getIDocType();
		String systemRelease = _ignoreIDocRelease ? null : _document.getIDocSAPRelease();
		if (repository != null) {		
			_segmentMetaData =
				repository.getRootSegmentMetaData(
					idocType,
					cimType,
					systemRelease,
					null);
		}
		// A null repository or a failed lookup both end in SAPBasicException naming the IDoc id
		// built from type, extension and release, plus the repository name when a repository was
		// given.
		if (_segmentMetaData == null) {
			throw new SAPBasicException(
					105,
					WmSAPExceptionBundle.REP_MISSING_IDOC_METADATA,
					IDataDocument.createIDocId(idocType, cimType, systemRelease),
					repository != null ? repository.getName() : null);
		}
		// Each child resolves its own metadata from the root's in one recursive pass over the
		// tree.
		int numChildren = _childSegments.size();
		for (int i = 0; i < numChildren; i++) {
			_childSegments.get(i).setSegmentMetaData(_segmentMetaData);
		}
	}

	private void setSegmentMetaData(IDocSegmentMetaData metaData) {
		if (metaData == null) {
			// Yet to find metadata for this node
			return;
		}
		// First lookup is by getType(), evaluated before the field is overwritten. The fallback is
		// by getDefinition(), which after a failed first lookup sees a null field and returns the
		// record name.
		_segmentMetaData = metaData.getChildByType(getType());
		if (_segmentMetaData == null) {
			_segmentMetaData = metaData.getChildByDefinition(getDefinition());
		}
		if (_segmentMetaData == null) {
			// An unmatched segment is logged and passes null down, so its children return at once
			// and keep whatever metadata they already held.
			Log.log(11, 108, recordName);
		}
		// Recurse
		int numChildren = _childSegments.size();
		for (int i = 0; i < numChildren; i++) {
			_childSegments.get(i).setSegmentMetaData(_segmentMetaData);
		}
	}

	private void checkSegmentType(String segmentType)
		throws IDocIllegalTypeException {
		// Null and empty types are rejected with NullPointerException and IDocIllegalTypeException
		// respectively.
		if (segmentType == null) {
			String message =
				com.wm.adapter.sap.util.Error.getErrorMessage(
					108,
					WmSAPExceptionBundle.IDOCS_SEGMENT_NULL_TYPE);
			throw new NullPointerException(message);
		}
		if (segmentType.length() == 0) {
			String message =
				com.wm.adapter.sap.util.Error.getErrorMessage(
					108,
					WmSAPExceptionBundle.IDOCS_SEGMENT_EMPTY_TYPE);
			throw new IDocIllegalTypeException(this, message);
		}
	}

	/**
	 * Appends an existing segment, possibly with children, at the end and rewires its subtree's
	 * parent, document and levels. Unlike addChild(String), there is no type check and no
	 * placement by type.
	 */
	final public void addChild(IDataSegment childSegment) {
		_childSegments.add(childSegment);
		childSegment.updateTreeInfo(this);
	}

	final public void setSDataRecord(IData idata) {
		recordData = idata;
	}

	final protected void removeAllChildren() {
		// Each child subtree loses its document before the list is cleared.
		com.sap.conn.idoc.IDocSegment[] segments =
			_childSegments.getArray();
		for (int i = 0; i < _childSegments.size(); i++) {
			if (segments[i] instanceof IDataSegment) {
				((IDataSegment) segments[i]).removeFromDocument();
			}
		}
		_childSegments.clear();
	}

	/**
	 * Clears the document for this segment and, recursively, for every descendant.
	 */
	final protected void removeFromDocument() {
		_document = null;
		IDataSegment[] segments = _childSegments.getArray();
		for (int i = 0; i < _childSegments.size(); i++) {
			segments[i].removeFromDocument();
		}
	}

	/**
	 * Sets this segment's parent and repeats for each descendant, so a moved subtree gets the new
	 * document and correct levels at every depth. Example: a subtree with depths 0 and 1 attached
	 * under a level-2 parent ends at levels 3 and 4.
	 */
	final protected void updateTreeInfo(IDataSegment segment) {
		_parentSegment = segment;
		_document = _parentSegment._document;
		_hLevel = _parentSegment._hLevel + 1;
		
		IDataSegment[] segments = _childSegments.getArray();
		for (int i = 0; i < _childSegments.size(); i++) {
			segments[i].updateTreeInfo(this);
		}
	}

	/**
	 * Takes an IDataSegment parameter, so it is chosen only when the argument's static type is
	 * IDataSegment. Two segments match when they share document and parent by identity and their
	 * child lists are equal; names and field data are not compared.
	 */
	public final boolean equals(IDataSegment segment) {
		if (segment == this) {
			return true;
		}
		if (segment == null) {
			return false;
		}
		if (_document != segment._document) {
			return false;
		}
		if (_parentSegment != segment._parentSegment) {
			return false;
		}
		if (_childSegments != null) {
			if (!_childSegments.equals(segment._childSegments)
				) {
				return false;
			}
		} else {
			if (segment._childSegments != null) {
				return false;
			}
		}
		return true;
	}

	final public IDocRecordMetaData getRecordMetaData() {
		if (_segmentMetaData != null) {
			return _segmentMetaData.getRecordMetaData();
		} else {
			Log.log(11, 108, recordName);
			return null;
		}
	}

	/**
	 * Based on the record name alone.
	 */
	public final int hashCode() {
		return recordName.hashCode();
	}

	public final String toString() {
		// Lists name, type, level, definition and description, then appends the base record's own
		// text.
		FastStringBuffer faststringbuffer = new FastStringBuffer(1024);
		faststringbuffer.append("Name = ");
		faststringbuffer.append(recordName);
		faststringbuffer.append("\nType = ");
		faststringbuffer.append(getType());
		faststringbuffer.append("\nHierarchy Level = ");
		faststringbuffer.append(String.valueOf(getHierarchyLevel()));
		faststringbuffer.append("\nDefinition = ");
		faststringbuffer.append(getDefinition());
		faststringbuffer.append("\nDescription = ");
		faststringbuffer.append(getDescription());
		faststringbuffer.append('\n');
		faststringbuffer.append(super.toString());
		return faststringbuffer.toString();
	}

	public final String toXML() {
		// Encodes this segment through IDocCoder into an in-memory string. Any exception during
		// encoding is wrapped in a basic exception carrying IDOCS_IO_ERROR, and closing the string
		// writer is attempted in every case with its errors ignored.
		StringWriter writer = new StringWriter();
		FastBufferedWriter bWriter = new FastBufferedWriter(writer);
		String string;
		try {
			IDocCoder coder = new IDocCoder();
			coder.encodeSegment( bWriter, this);
			bWriter.flush();
			writer.flush();
			string = writer.toString();
		} catch (Exception e) {
			throw com.wm.adapter.sap.util.Error.createBasicException(
				108,
				WmSAPExceptionBundle.IDOCS_IO_ERROR,
				e);
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}
		return string;
	}
} // class IDataSegment
