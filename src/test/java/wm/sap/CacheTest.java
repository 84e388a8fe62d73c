/*
 * Connects once to system ERP under alias CACHE12 and drives the wm.sap Rfc, Bapi, Ale, Cache and
 * Dev services. Looking up functions, structures, BAPIs and IDocs fills the metadata cache, and
 * the Cache services list and remove those entries. Dev services build document types in the
 * namespace, and the Rfc test-page services prepare, fill, invoke and clear a call. Steps within a
 * test depend on order, as each lookup adds the entry that a later list or remove expects.
 */
package wm.sap;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;
import java.util.ArrayList;
import java.util.List;
import local.host.Started;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Browsing the ERP stand-in's repository (functions, structures, IDocs), the metadata cache, document types and the RFC test pages. */
class CacheTest {
    /**
     * ORDER is used both as the function name and as the prefix of its table names on the test
     * pages.
     */
    static final String ALIAS = "CACHE12", ORDER = "BAPI_SALESORDER_CREATEFROMDAT2";

    @BeforeAll
    static void connect() throws Exception {
        // Client services take CACHE12 as serverName, while the wm.sap services take systemId ERP.
        Started.connection("cacheTest:erp", ALIAS, "CACHEUSER");
    }

    /** A wm.sap service on the ERP stand-in's system id. */
    static Values sys(String service, Object[]... kv) throws Exception {
        Values in = new Values(kv);
        // Put after the kv entries, so it replaces any systemId given there.
        in.put("systemId", "ERP");
        return Started.invoke("wm.sap." + service, in);
    }

    /** The values under key in the records of the array. */
    static List<String> col(Values v, String array, String key) {
        List<String> l = new ArrayList<>();
        // Throws if the key holds no IData array.
        for (IData d : (IData[]) v.get(array)) l.add(Values.use(d).getString(key));
        return l;
    }

    @Test
    void repositoryIsBrowsedAndItsCacheListedAndCleared() throws Exception {
        // A lower-case pattern finds the upper-case name; only the first hit is checked.
        Values f = sys("Rfc:searchFunctions", new Object[] {"functionPattern", "stfc*"}).getValuesArray("functions")[0];
        assertEquals("STFC_CONNECTION SYST RFC test: connection test", f.getString("$rfcname") + " " + f.getString("groupName") + " " + f.getString("description"));
        Values p = Started.invoke("com.wm.adapter.sap.service.Client:getFunctionInterface", new Object[][] {{"serverName", ALIAS}, {"$rfcname", "stfc_connection"}});
        // Parameters come in interface order, with classes I, E, E.
        assertEquals(List.of("REQUTEXT", "ECHOTEXT", "RESPTEXT"), col(p, "params", "parameter"));
        assertEquals(List.of("I", "E", "E"), col(p, "params", "paramClass"));
        assertTrue(col(sys("Cache:listFunctions"), "values", "functionName").contains("STFC_CONNECTION"));
        // Each of the three parameters is cached with length 255.
        assertEquals(List.of("255", "255", "255"), col(sys("Cache:getFunctionInterface", new Object[] {"functionName", "STFC_CONNECTION"}), "values", "length"));
        // The fourth field of BAPIRET2, index 3, is MESSAGE with length 220.
        assertEquals("220", col(sys("Cache:getStructureDefinition", new Object[] {"structName", "BAPIRET2"}), "values", "length").get(3), "MESSAGE");
        assertTrue(col(sys("Cache:listStructures"), "values", "structName").contains("BAPIRET2"));
        // Only the function leaves the cache; structures loaded with it stay until clear.
        sys("Cache:removeFunction", new Object[] {"functionName", "STFC_CONNECTION"});
        assertFalse(col(sys("Cache:listFunctions"), "values", "functionName").contains("STFC_CONNECTION"));

        // One definition lookup caches both business object BUS2032 and the ALE mapping
        // SalesOrder.CreateFromDat2, the only mapping then listed.
        sys("Bapi:getBAPIDefinition", new Object[] {"defObjectTypeName", "BUS2032"}, new Object[] {"bapiName", "CreateFromDat2"});
        assertTrue(col(sys("Cache:listBusinessObjects"), "values", "internalName").contains("BUS2032"));
        assertEquals(List.of("SalesOrder.CreateFromDat2"), col(sys("Cache:listALEMappings"), "values", "bapiName"));
        sys("Cache:removeALEMapping", new Object[] {"bapiName", "SalesOrder.CreateFromDat2"});
        assertEquals(List.of(), col(sys("Cache:listALEMappings"), "values", "bapiName"));
        // Removing the mapping leaves the business object cached, so it is removed on its own.
        sys("Cache:removeBusinessObject", new Object[] {"internalName", "BUS2032"});
        assertFalse(col(sys("Cache:listBusinessObjects"), "values", "internalName").contains("BUS2032"));

        // The IDoc type is given in lower case and is cached as DEBMAS06.
        assertEquals("E1KNA1M", col(sys("Ale:getIDocDefinition", new Object[] {"iDocType", "debmas06"}), "segments", "segmentType").get(0));
        assertTrue(col(sys("Cache:listIDocs"), "values", "iDocType").contains("DEBMAS06"));
        sys("Cache:removeIDoc", new Object[] {"iDocType", "DEBMAS06"});
        assertFalse(col(sys("Cache:listIDocs"), "values", "iDocType").contains("DEBMAS06"));

        assertTrue(List.of(Started.invoke("wm.sap.Dev:getSystemIds", new Object[0][]).getStringArray("systemIds")).contains("ERP"));
        assertTrue(col(Started.invoke("wm.sap.Cache:listSystems", new Object[0][]), "systemIds", "systemId").contains("ERP"));
        // Clear also empties the structure cache, so BAPIRET2 is gone.
        sys("Cache:clear");
        assertFalse(col(sys("Cache:listStructures"), "values", "structName").contains("BAPIRET2"));
    }

    @Test
    void idocSegmentsAndFieldsAreDescribed() throws Exception {
        Values s = sys("Ale:getSegmentDefinition", new Object[] {"iDocType", "DEBMAS06"}, new Object[] {"segmentDefinition", "e2knb1m004"});
        assertEquals(List.of("MSGFN", "BUKRS", "AKONT", "ZTERM"), col(s, "fields", "fieldName"));
        // Offsets add up field lengths: MSGFN 3, BUKRS 4 from 3, AKONT 10 from 7, and ZTERM 4 from
        // 17, ending at segmentLength 21.
        assertEquals(List.of("0", "3", "7", "17"), col(s, "fields", "offset"));
        assertEquals("21 [E1KNB5M]", s.getString("segmentLength") + " " + col(s, "segments", "segmentType"));
        Values v = sys("Ale:getFieldDefinition", new Object[] {"iDocType", "DEBMAS06"}, new Object[] {"segmentDefinition", "E2KNA1M006"}, new Object[] {"fieldName", "msgfn"});
        // The fixed values of MSGFN come in order, and the fourth, 009, is described as Original.
        assertEquals(List.of("003", "004", "005", "009"), col(v, "values", "value"));
        assertEquals("Original", col(v, "values", "description").get(3));
        // An unknown type, an empty type and an unknown field must each throw; three-entry inputs
        // go to getFieldDefinition and the others to getIDocDefinition, with the first value as
        // the failure message.
        for (Object[][] bad : new Object[][][] {{{"iDocType", "ORDERS05"}}, {{"iDocType", ""}}, {{"iDocType", "DEBMAS06"}, {"segmentDefinition", "E2KNA1M006"}, {"fieldName", "NONE"}}})
            assertThrows(Exception.class, () -> sys(bad.length == 3 ? "Ale:getFieldDefinition" : "Ale:getIDocDefinition", bad), bad[0][1].toString());
    }

    @Test
    void documentTypesAreGeneratedFromTheRepository() throws Exception {
        Object[][] item = {{"systemId", "ERP"}, {"structName", "bapisditm"}, {"folderName", "cacheTest.docs"}, {"documentTypeName", "item"}, {"packageName", "WmSAP"}};
        Object[][] idoc = {{"systemId", "ERP"}, {"iDocType", "DEBMAS06"}, {"folderName", "cacheTest.docs"}, {"documentTypeName", "debmas"}, {"packageName", "WmSAP"}};
        Started.invoke("wm.sap.Dev:createRFCDocumentType", item);
        Started.invoke("wm.sap.Dev:createIDocDocumentType", idoc);
        // The generated record lists the fields of BAPISDITM, whose name was given in lower case.
        Values r = ((NSRecord) Namespace.current().getNode("cacheTest.docs:item")).getValues();
        assertEquals(List.of("ITM_NUMBER", "MATERIAL", "TARGET_QTY", "TARGET_QU"), col(r, "rec_fields", "field_name"));
        assertTrue(Namespace.current().getNode("cacheTest.docs:debmas") instanceof NSRecord);
        // A second create of the same name fails; the array is then changed in place to a
        // structure the repository lacks, under a new name.
        Exception e = assertThrows(Exception.class, () -> Started.invoke("wm.sap.Dev:createRFCDocumentType", item));
        assertTrue(e.getMessage().contains("already exists"), e.getMessage());
        item[1][1] = "NOSTRUCT";
        item[3][1] = "none";
        e = assertThrows(Exception.class, () -> Started.invoke("wm.sap.Dev:createRFCDocumentType", item));
        assertTrue(e.getMessage().contains("\"NOSTRUCT\" does not exist"), e.getMessage());
    }

    @Test
    void functionIsTriedOnTheTestPages() throws Exception {
        // The function name is accepted in lower case.
        Values t = sys("Rfc:prepare", new Object[] {"$rfcname", ORDER.toLowerCase()});
        assertEquals(List.of("ORDER_HEADER_IN", "TESTRUN"), col(t, "imports", "name"));
        assertEquals(List.of("ORDER_ITEMS_IN", "ORDER_PARTNERS", "RETURN"), col(t, "tables", "name"));
        // Rows are kept under function:table, one added to each input table.
        sys("Rfc:addRow", new Object[] {"tableName", ORDER + ":ORDER_ITEMS_IN"}, new Object[] {"MATERIAL", "M-01"}, new Object[] {"TARGET_QTY", "3"});
        sys("Rfc:addRow", new Object[] {"tableName", ORDER + ":ORDER_PARTNERS"}, new Object[] {"PARTN_ROLE", "AG"}, new Object[] {"PARTN_NUMB", "C7"});
        // The stored default comes back as the field's default on the next prepare, and entries
        // counts the rows added.
        sys("Rfc:storeDefaults", new Object[] {"$rfcname", ORDER}, new Object[] {"ORDER_HEADER_IN/DOC_TYPE", "TA"});
        t = sys("Rfc:prepare", new Object[] {"$rfcname", ORDER});
        Values header = Values.use(((IData[]) t.getValuesArray("imports")[0].get("fields"))[0]);
        assertEquals("DOC_TYPE TA", header.getString("name") + " " + header.getString("default"), "the stored default");
        assertEquals("1", t.getValuesArray("tables")[0].getString("entries"));

        // Import fields are given as structure/field, and each table appears as a $T_ key with an
        // empty value.
        Values r = sys("Rfc:invoke", new Object[] {"$rfcname", ORDER}, new Object[] {"ORDER_HEADER_IN/DOC_TYPE", "TA"}, new Object[] {"ORDER_HEADER_IN/SALES_ORG", "1000"},
            new Object[] {"$T_" + ORDER + ":ORDER_ITEMS_IN", ""}, new Object[] {"$T_" + ORDER + ":ORDER_PARTNERS", ""}, new Object[] {"$T_" + ORDER + ":RETURN", ""});
        // The first export is the new order number, ten digits.
        String number = r.getValuesArray("exports")[0].getString("value");
        assertTrue(number.matches("\\d{10}"), number);
        // Results are read from $result_ plus function:table; the first RETURN row holds the
        // message.
        Values ret = sys("Rfc:listRows", new Object[] {"tableName", "$result_" + ORDER + ":RETURN"}).getValuesArray("rows")[0];
        assertEquals("Standard Order " + number + " has been saved", ret.getString("MESSAGE"));
        // Clearing drops the stored rows, so listing the input table then throws.
        sys("Rfc:clearInputs", new Object[] {"$rfcname", ORDER});
        assertThrows(Exception.class, () -> sys("Rfc:listRows", new Object[] {"tableName", ORDER + ":ORDER_ITEMS_IN"}));
    }
}
