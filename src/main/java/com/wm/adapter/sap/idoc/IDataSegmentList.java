/*
 * Keeps IDataSegment objects in order in a growable array, and remembers a cursor, _idxLastAccess,
 * at the last index that a read, insert or remove touched. The searches by value (indexOf, and
 * through it addAfter, addBefore, getNext, getPrevious and remove) start at that cursor and wrap
 * around, so a walk through neighbouring segments finds each one near where it starts. The type
 * scans move the cursor as their loop variable and set it back to 0 when they end without a match.
 * The array methods copy the first size() entries into new arrays of the wanted element type.
 */
package com.wm.adapter.sap.idoc;

import com.sap.conn.idoc.IDocSegment;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

class IDataSegmentList implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1000L;

    /**
     * Rule kept by every mutator: the cursor is 0 when the list is empty and otherwise lies in [0,
     * size()), because indexOf throws for a start index outside that range.
     */
    private transient int _idxLastAccess = 0;
    private IDataSegment _list[];
    /**
     * Count of slots in use; slots from _size up to _list.length stay null, since add rejects null
     * and both clear and remove null out the freed slots.
     */
    private int _size;

    protected IDataSegmentList(int initialCapacity)
    {
        _size = 0;
        if (initialCapacity < 0)
            initialCapacity = 0;
        _list = new IDataSegment[initialCapacity];
    }

    // Searches from startIndex in the given direction, then wraps around over the rest of the list.
    private final int indexOf(IDataSegment segment, int startIndex, boolean searchForward)
    {
        // A start index of 0 is allowed even on an empty list, so the cursor's reset value never
        // throws here.
        if (startIndex < 0)
            throw new IndexOutOfBoundsException((new StringBuilder()).append("startIndex < 0 [").append(startIndex).append("<0]").toString());
        if (startIndex > 0 && startIndex >= _size)
            throw new IndexOutOfBoundsException((new StringBuilder()).append("startIndex >= size() [").append(startIndex).append(">=").append(_size).append("]").toString());
        if (segment == null || _size == 0)
            return -1;
        if (searchForward)
        {
            for (int i = startIndex; i < _size; i++)
                if (segment.equals(_list[i]))
                    return i;
        }
        else
        {
            for (int i = startIndex; i >= 0; i--)
                if (segment.equals(_list[i]))
                    return i;
        }
        // Wrap-around pass: with size 5 and start 3, a forward search checks 3, 4, then 0, 1, 2,
        // and a backward search checks 3, 2, 1, 0, then 4.
        if (searchForward)
        {
            for (int i = 0; i < startIndex; i++)
                if (segment.equals(_list[i]))
                    return i;
        }
        else
        {
            for (int i = _size - 1; i > startIndex; i--)
                if (segment.equals(_list[i]))
                    return i;
        }
        return -1;
    }

    public final void add(int index, IDataSegment segment)
    {
        if (index < 0)
            throw new IndexOutOfBoundsException((new StringBuilder()).append("index < 0 [").append(index).append("<0]").toString());
        if (index > _size)
            throw new IndexOutOfBoundsException((new StringBuilder()).append("index > size() [").append(index).append(">").append(_size).append("]").toString());
        if (segment == null)
            throw new IllegalArgumentException("object == null");
        IDataSegment oldList[] = _list;
        // A full array grows to twice the size, or to 1 from empty, giving capacities 1, 2, 4, 8.
        // Only the head before index is copied here, because the next line shifts the tail into
        // its new place in either array.
        if (_size == _list.length)
        {
            _list = new IDataSegment[_size > 0 ? 2 * _size : 1];
            System.arraycopy(oldList, 0, _list, 0, index);
        }
        // Shifts entries index..size-1 one slot right; System.arraycopy handles the overlap when
        // source and target are the same array.
        System.arraycopy(oldList, index, _list, index + 1, _size - index);
        IDataSegment segments[] = _list;
        _idxLastAccess = index;
        segments[index] = segment;
        _size++;
    }

    public final void add(IDataSegment segment)
    {
        if (segment == null)
            throw new IllegalArgumentException("object == null");
        if (_size == _list.length)
        {
            IDataSegment oldList[] = _list;
            _list = new IDataSegment[_size > 0 ? 2 * _size : 1];
            System.arraycopy(oldList, 0, _list, 0, _size);
        }
        IDataSegment segments[] = _list;
        _idxLastAccess = _size;
        segments[_size++] = segment;
    }

    /**
     * Inserts newSegment just after the first match of afterSegment, found from the cursor. On
     * [A,B,C], with B as the anchor, this gives [A,B,N,C] and returns 2. If there is no match, it
     * returns -1 and leaves the list unchanged.
     */
    public final int addAfter(IDataSegment afterSegment, IDataSegment newSegment)
    {
        if (newSegment == null)
            throw new IllegalArgumentException("newSegment == null");
        int addedIndex = indexOf(afterSegment, _idxLastAccess, true);
        if (addedIndex >= 0)
        {
            addedIndex++;
            add(addedIndex, newSegment);
        }
        return addedIndex;
    }

    public final int addBefore(IDataSegment beforeSegment, IDataSegment newSegment)
    {
        if (newSegment == null)
            throw new IllegalArgumentException("newSegment == null");
        // The match index itself becomes the insert position, so on [A,B,C] with anchor B the list
        // becomes [A,N,B,C] and 1 is returned.
        int addedIndex = indexOf(beforeSegment, _idxLastAccess, false);
        if (addedIndex >= 0)
            add(addedIndex, newSegment);
        return addedIndex;
    }

    public final int capacity()
    {
        return _list.length;
    }

    public final void clear()
    {
        for (int i = 0; i < _size; i++)
            _list[i] = null;

        _idxLastAccess = 0;
        _size = 0;
    }

    @Override
    public final Object clone()
    {
        try
        {
            IDataSegmentList newList = (IDataSegmentList)super.clone();
            // Array clone is shallow: the new list gets its own slot array, but both lists hold
            // the same segment objects.
            newList._list = (IDataSegment[])_list.clone();
            return newList;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    public final void ensureCapacity(int minCapacity)
    {
        // The list never shrinks here. Unlike add, this sizes the array to exactly minCapacity
        // rather than doubling it.
        if (minCapacity <= _list.length)
            return;
        Object oldList[] = _list;
        _list = new IDataSegment[minCapacity];
        System.arraycopy(oldList, 0, _list, 0, _size);
    }

    public final IDataSegment first()
    {
        if (_size == 0)
            return null;
        IDataSegment segments[] = _list;
        _idxLastAccess = 0;
        return segments[0];
    }

    public final IDataSegment getFirstSegmentOfType(String segmentType)
    {
        // The cursor is the loop variable, so on a match it is left at the found index. Each
        // element is non-null, so getType is safe to call.
        if (segmentType != null)
            for (_idxLastAccess = 0; _idxLastAccess < _size; _idxLastAccess++)
                if (segmentType.equals(_list[_idxLastAccess].getType()))
                    return _list[_idxLastAccess];

        _idxLastAccess = 0;
        return null;
    }

    public final IDataSegment getLastSegmentOfType(String segmentType)
    {
        if (segmentType != null)
            for (_idxLastAccess = _size - 1; _idxLastAccess >= 0; _idxLastAccess--)
                if (segmentType.equals(_list[_idxLastAccess].getType()))
                    return _list[_idxLastAccess];

        _idxLastAccess = 0;
        return null;
    }

    public final IDataSegment get(int index)
    {
        if (index < 0)
            throw new IndexOutOfBoundsException((new StringBuilder()).append("index < 0 [").append(index).append("<0]").toString());
        if (index >= _size)
            throw new IndexOutOfBoundsException((new StringBuilder()).append("index >= size() [").append(index).append(">=").append(_size).append("]").toString());
        IDataSegment segments[] = _list;
        _idxLastAccess = index;
        return segments[index];
    }

    public final IDataSegment getNext(IDataSegment segment)
    {
        IDataSegment nextSegment = null;
        int index = indexOf(segment, _idxLastAccess, true);
        // If the match is the last element, null is returned and the cursor is not moved.
        if (index >= 0 && index + 1 < _size)
            nextSegment = _list[_idxLastAccess = index + 1];
        return nextSegment;
    }

    public final IDataSegment getPrevious(IDataSegment segment)
    {
        IDataSegment previousSegment = null;
        int index = indexOf(segment, _idxLastAccess, false);
        // A match at index 0 has no predecessor, so null is returned.
        if (index > 0)
            previousSegment = _list[_idxLastAccess = index - 1];
        return previousSegment;
    }

    public final boolean isEmpty()
    {
        return _size == 0;
    }

    public final IDataSegment last()
    {
        if (_size == 0)
            return null;
        else
            return _list[_idxLastAccess = _size - 1];
    }

    public final void remove(int index)
    {
        if (index < 0)
            throw new IndexOutOfBoundsException((new StringBuilder()).append("index < 0 [").append(index).append("<0]").toString());
        if (index >= _size)
            throw new IndexOutOfBoundsException((new StringBuilder()).append("index >= size() [").append(index).append(">=").append(_size).append("]").toString());
        // Removing index 1 of [A,B,C] moves one entry (C) left and nulls slot 2. The cursor then
        // points at C, the entry that slid into the freed position.
        int numToMove = (_size - index) - 1;
        if (numToMove > 0)
            System.arraycopy(_list, index + 1, _list, index, numToMove);
        _list[--_size] = null;
        // When the last entry was removed, the cursor steps back to the new last index, or to 0
        // when the list is now empty, which keeps the cursor rule.
        if (index < _size)
            _idxLastAccess = index;
        else
        if (_size > 0)
            _idxLastAccess = _size - 1;
        else
            _idxLastAccess = 0;
    }

    public final boolean remove(IDataSegment segment)
    {
        // Removes only the first match found from the cursor; other equal entries stay.
        int index = indexOf(segment, _idxLastAccess, true);
        if (index >= 0)
            remove(index);
        return index >= 0;
    }

    public final int size()
    {
        return _size;
    }

    /**
     * Returns the backing array itself, not a copy: its length is capacity(), and the slots from
     * size() on are null. Writing into it changes this list.
     */
    public final IDataSegment[] getArray()
    {
        return _list;
    }

    public final IDataSegment[] getSegmentArrayOfType(String segmentType)
    {
        if (segmentType == null)
            return new IDataSegment[0];
        int size = 0;
        // A temporary array sized for the worst case, where every entry matches, is trimmed to the
        // match count below. A null type or no match gives an empty array, never null.
        IDataSegment tmpList[] = new IDataSegment[_size];
        for (_idxLastAccess = 0; _idxLastAccess < _size; _idxLastAccess++)
            if (segmentType.equals(_list[_idxLastAccess].getType()))
                tmpList[size++] = _list[_idxLastAccess];

        _idxLastAccess = 0;
        if (size > 0)
        {
            IDataSegment newList[] = new IDataSegment[size];
            System.arraycopy(tmpList, 0, newList, 0, size);
            return newList;
        } else
        {
            return new IDataSegment[0];
        }
    }

    public final IDocSegment[] toArray()
    {
        // The result length equals size(), so unlike getArray it has no trailing null slots.
        IDocSegment segArray[] = new IDocSegment[_size];
        System.arraycopy(_list, 0, segArray, 0, _size);
        return segArray;
    }

    public final IDataCodable[] toIDataCodableArray()
    {
        IDataCodable segArray[] = new IDataCodable[_size];
        System.arraycopy(_list, 0, segArray, 0, _size);
        return segArray;
    }

    public final IDataSegment[] toIDataSegmentArray()
    {
        IDataSegment segArray[] = new IDataSegment[_size];
        System.arraycopy(_list, 0, segArray, 0, _size);
        return segArray;
    }
}
