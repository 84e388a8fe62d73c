// Replacement of the connector library's JCoCustomRepository, written for this project's callers.
package com.sap.conn.jco;

public interface JCoCustomRepository extends JCoRepository {
    /**
     * Has no constants in this stub, unlike JCo's enum.
     */
    enum QueryMode {}
    void addClassMetaDataToCache(JCoClassMetaData meta);
    void addFunctionTemplateToCache(JCoFunctionTemplate template);
    void addRecordMetaDataToCache(JCoRecordMetaData meta);
    void setDestination(JCoDestination destination) throws JCoException;
    void setQueryMode(QueryMode mode);
}
