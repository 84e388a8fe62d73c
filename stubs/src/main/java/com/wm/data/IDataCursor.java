// Replacement of the host server's data library (IDataCursor), written for this project's callers; not the original.
package com.wm.data;

public interface IDataCursor {
    void home();
    String getKey();
    Object getValue();
    void setKey(String key);
    void setValue(Object value);
    boolean delete();
    void insertBefore(String key, Object value);
    void insertAfter(String key, Object value);
    IData insertDataBefore(String key);
    IData insertDataAfter(String key);
    boolean next();
    boolean next(String key);
    boolean previous();
    boolean previous(String key);
    boolean first();
    boolean first(String key);
    boolean last();
    boolean last(String key);
    void destroy();
    boolean hasMoreData();
    IDataCursor getCursorClone();
}
