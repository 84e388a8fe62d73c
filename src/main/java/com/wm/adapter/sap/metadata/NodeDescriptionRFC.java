/*
 * Builds request and reply signatures for one RFC function module from its JCo parameter list, and
 * sets required flags on the matching pipeline records. The two-argument constructor loads the
 * function interface. generateNodeDescription sorts parameters by direction: changing go to both
 * sides, import to the request, export to the reply and tables to both. It then recurses through
 * genFieldDescription, genRecordDescription and genTableDescription, which build dotted names with
 * [] segments for tables. The same recursion can fill NSField and NSRecord trees, choosing by the
 * target's runtime type.
 */
package com.wm.adapter.sap.metadata;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.PipelineVariableProperties;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;

public class NodeDescriptionRFC extends NodeDescription
{
  /**
   * Used to load the function interface and each nested structure definition; the three generators
   * return without adding anything when it is null.
   */
  protected JCoRepository repository = null;
  protected String name = null;
  /**
   * The function's parameter list; it stays null when no name was given, and
   * generateNodeDescription then returns with both signatures empty.
   */
  protected JCoListMetaData fparams = null;

  public String getName()
  {
    return this.name;
  }
  public void setName(String value) {
    this.name = value; }

  public NodeDescriptionRFC()
  {
  }

  public NodeDescriptionRFC(JCoRepository repository)
  {
    this.repository = repository;
  }

  public NodeDescriptionRFC(JCoRepository repository, String rfcName)
    throws SAPBasicException
  {
    this.repository = repository;
    this.name = rfcName;

    // An empty name skips the lookup. Any lookup failure is rethrown as a function-interface
    // error, and only JCoException causes are also logged with their JCo message.
    if ((rfcName != null) && (rfcName.length() > 0))
      try {
        this.fparams = repository.getFunctionInterface(rfcName);
      } catch (Exception e) {
        if ((e instanceof JCoException)) {
          Log.log(
            (short)1, 
            (short)102, 
            "getFunctionInterface( " + rfcName + ") - " + Error.getMessage((JCoException)e));
        }

        throw Error.createBasicException(
          (short)117, 
          com.wm.adapter.sap.resources.WmSAPExceptionBundle.FUNCT_INTERFACE_EXCEPTION, 
          e);
      }
  }

  /**
   * Required flags for both records come from the same parameter list and are set before the
   * signature-plus entries are applied.
   */
  public void setSignatureProperties(PipelineRecordProperties requestSigProps, PipelineRecordProperties replySigProps, String[][] requestSignaturePlus, String[][] replySignaturePlus)
  {
    setSignatureProperties(requestSigProps, this.fparams);
    setSignatureProperties(replySigProps, this.fparams);
    setSignaturePlusProperties(requestSigProps, requestSignaturePlus);
    setSignaturePlusProperties(replySigProps, replySignaturePlus);
  }

  public Object generateNodeDescription()
    throws SAPBasicException
  {
    // Both signatures are recreated on every call, so fields from an earlier run do not carry
    // over, and they exist even when there are no parameters.
    this.requestSignature = new NodeDescription.SignatureInfo();
    this.replySignature = new NodeDescription.SignatureInfo();

    if (this.fparams == null)
    {
      return null;
    }
    try {
      Namespace ns = Namespace.current();
      for (int i = 0; i < this.fparams.getFieldCount(); ++i) {
        String param = this.fparams.getName(i);
        boolean isOptional = this.fparams.isOptional(i);

        if ((this.requestSignature instanceof NodeDescription.SignatureInfo) && (this.replySignature instanceof NodeDescription.SignatureInfo))
        {
          // Parameters with a null or empty name are skipped.
          if ((param == null) || (param.length() == 0)) continue;
          // Direction checks run in order, so a changing parameter goes to both sides and is not
          // examined again as import or export.
          if (this.fparams.isChanging(i)) {
            genFieldDescription(this.requestSignature, param, "", "", isOptional, this.fparams, i);

            genFieldDescription(this.replySignature, param, "", "", isOptional, this.fparams, i);
          }
          else if (this.fparams.isImport(i)) {
            genFieldDescription(this.requestSignature, param, "", "", isOptional, this.fparams, i);
          }
          else if (this.fparams.isExport(i)) {
            genFieldDescription(this.replySignature, param, "", "", isOptional, this.fparams, i);
          }
          else if (this.fparams.isTable(i)) {
            // A table is described by its row structure and appears on both sides; for example,
            // table T with column C becomes T[].C with an array type suffix.
            JCoRecordMetaData struct = this.repository.getStructureDefinition(this.fparams.getRecordTypeName(i));

            genTableDescription(this.requestSignature, param, "", "", isOptional, struct);

            genTableDescription(this.replySignature, param, "", "", isOptional, struct);
          }

        }
        else if (((this.requestSignature instanceof NSRecord) && (this.replySignature instanceof NSRecord)) && 
          (param != null) && (param.length() != 0))
        {
          // In record mode each parameter gets its own NSRecord, filled by the same recursion and
          // then added as input, output or both.
          NSField paramNS = new NSRecord(ns, param, 0);
          genFieldDescription(paramNS, param, "", "", isOptional, this.fparams, i);

          paramNS.setOptional(isOptional);

          if (this.fparams.isChanging(i))
          {
            addInputField(paramNS);
            addOutputField(paramNS);
          }

          if (this.fparams.isImport(i)) {
            addInputField(paramNS);
          }
          else if (this.fparams.isExport(i)) {
            addOutputField(paramNS);
          } else if (this.fparams.isTable(i)) {
            JCoRecordMetaData struct = this.repository.getStructureDefinition(this.fparams.getRecordTypeName(i));

            genTableDescription(paramNS, param, "", "", isOptional, struct);

            addOutputField(paramNS);
            addInputField(paramNS);
          }

          return new NSSignature((NSRecord)this.requestSignature, (NSRecord)this.replySignature);
        }
      }
    }
    catch (Exception e)
    {
      // Any failure is logged against the function name and rethrown as a basic exception.
      String eMsg = e.getLocalizedMessage();
      // Some exceptions carry no localized message, so toString keeps the log entry meaningful.
      if (eMsg == null) {
        eMsg = e.toString();
      }
      Log.log(
        (short)16, 
        (short)101, 
        this.name, 
        eMsg);

      throw Error.createBasicException(
        (short)102, 
        com.wm.adapter.sap.resources.WmSAPExceptionBundle.JCO_EXCEPTION, 
        e);
    }

    return null;
  }

  /**
   * A structure whose only field has an empty name is treated as one unnamed column with a
   * trailing dot on the path. Type 99 is written directly, and any other type goes through
   * genFieldDescription. Otherwise each named field extends the hierarchy; for example, name P,
   * empty hierarchy and field F give P.F.
   */
  protected void genRecordDescription(Object o, String name, String hierarchy, String multiplicity, boolean isOptional, JCoMetaData struct)
  {
    if ((this.repository == null) || (struct == null)) {
      return;
    }
    if ((struct.getFieldCount() == 1) && (struct.getName(0).length() == 0)) {
      if (struct.getType(0) == 99) {
        if ((o instanceof NodeDescription.SignatureInfo)) {
          int jType = SAPAdapterUtil.getJavaWrapperType(struct.getType(0));

          ((NodeDescription.SignatureInfo)o).addFieldName(name + hierarchy + ".", SAPAdapterUtil.getJavaTypeDescriptor(jType) + multiplicity, null, !isOptional);

        }
        else if ((o instanceof NSField)) {
          setFieldType((NSField)o, struct.getType(0));
        }
      } else {
        genFieldDescription(o, name, hierarchy + ".", multiplicity, isOptional, struct, 0);
      }

    }
    else
    {
      int i = 0;
      // The index advances on both branches, so unnamed fields are skipped without stalling the
      // loop.
      while (i < struct.getFieldCount()) {
        String field = struct.getName(i);

        if ((field == null) || (field.length() == 0))
        {
          i++;
        }
        else {
          if ((o instanceof NodeDescription.SignatureInfo)) {
            genFieldDescription((NodeDescription.SignatureInfo)o, name, hierarchy + "." + field, multiplicity, isOptional, struct, i);
          }
          else if ((o instanceof NSField)) {
            // Each field becomes a child NSRecord carrying the field description as its comment.
            // It is built with an empty hierarchy because nesting is expressed by the record tree,
            // not by the path.
            NSField nextField = new NSRecord(Namespace.current(), field, 0);

            nextField.setComment(struct.getDescription(i));

            genFieldDescription(nextField, field, "", "", isOptional, struct, i);

            ((NSRecord)o).addField(nextField);
          }

          ++i;
        }
      }
    }
  }

  /**
   * For a SignatureInfo, [] is appended to both the path and the type suffix before the row
   * structure is described. For an NSField, the row fields are added and the field is given one
   * dimension.
   */
  private void genTableDescription(Object o, String name, String hierarchy, String multiplicity, boolean isOptional, JCoMetaData struct)
  {
    if (this.repository == null) {
      return;
    }
    if ((o instanceof NodeDescription.SignatureInfo)) {
      genRecordDescription((NodeDescription.SignatureInfo)o, name, hierarchy + "[]", multiplicity + "[]", isOptional, struct);
    }
    else if ((o instanceof NSField)) {
      NSField paramNS = (NSField)o;

      genRecordDescription(paramNS, name, "", "", isOptional, struct);

      if (paramNS != null)
        paramNS.setDimensions(1);
    }
  }

  /**
   * Nested structures and tables at pos are loaded by record type name and recursed into. A plain
   * field is written as its name with the Java type descriptor plus any [] suffix, or as a typed
   * NSField. JCo lookup failures become JCO_EXCEPTION errors.
   */
  private void genFieldDescription(Object o, String name, String hierarchy, String multiplicity, boolean isOptional, JCoMetaData struct, int pos)
  {
    if (this.repository == null) {
      return;
    }
    if (struct.isStructure(pos)) {
      try {
        JCoRecordMetaData recdef = this.repository.getStructureDefinition(struct.getRecordTypeName(pos));

        genRecordDescription(o, name, hierarchy, multiplicity, isOptional, recdef);
      }
      catch (JCoException e)
      {
        throw Error.createBasicException(
          (short)102, 
          com.wm.adapter.sap.resources.WmSAPExceptionBundle.JCO_EXCEPTION, 
          e);
      }
    }
    else if (struct.isTable(pos)) {
      try {
        JCoRecordMetaData recdef = this.repository.getStructureDefinition(struct.getRecordTypeName(pos));

        genTableDescription(o, name, hierarchy, multiplicity, isOptional, recdef);
      }
      catch (JCoException e)
      {
        throw Error.createBasicException(
          (short)102, 
          com.wm.adapter.sap.resources.WmSAPExceptionBundle.JCO_EXCEPTION, 
          e);
      }
    }
    else if ((o instanceof NodeDescription.SignatureInfo)) {
      int jType = SAPAdapterUtil.getJavaWrapperType(struct.getType(pos));

      ((NodeDescription.SignatureInfo)o).addFieldName(name + hierarchy, SAPAdapterUtil.getJavaTypeDescriptor(jType) + multiplicity, null, !isOptional);
    }
    else if ((o instanceof NSField)) {
      setFieldType((NSField)o, struct.getType(pos));
    }
  }

  /**
   * A negative wrapper mapping means the JCo type has no Java wrapper, so it gets a different
   * NSField type and no wrapper type is recorded.
   */
  private void setFieldType(NSField paramNS, int jcoType)
  {
    int jType = SAPAdapterUtil.getJavaWrapperType(jcoType);
    if (jType <= -1)
    {
      paramNS.setType((short)1);
    } else {
      paramNS.setType((short)3);

      paramNS.setJavaWrapperType(jType);
    }
  }

  /**
   * Forces every variable in the record tree to required, at all depths.
   */
  private void setRecordFieldsAsRequired(PipelineRecordProperties sigProps)
  {
    if (sigProps == null) {
      return;
    }
    PipelineVariableProperties[] list = sigProps.getRecordContents();
    for (int i = 0; i < list.length; ++i) {
      list[i].setRequired(true);
      if ((list[i] instanceof PipelineRecordProperties))
        setRecordFieldsAsRequired((PipelineRecordProperties)list[i]);
    }
  }

  /**
   * A top-level variable is required unless the function lists it as optional, so _env, unknown
   * names and all names with no parameter list end up required. A record that is a table or
   * structure parameter has all its nested fields forced to required, even when the parameter
   * itself is optional.
   */
  private void setSignatureProperties(PipelineRecordProperties sigProps, JCoListMetaData funcParms)
  {
    if (sigProps == null) {
      return;
    }
    PipelineVariableProperties[] list = sigProps.getRecordContents();
    for (int i = 0; i < list.length; ++i) {
      String name = list[i].getName();
      boolean opt = false;

      if ((!name.equalsIgnoreCase("_env")) && (funcParms != null))
      {
        opt = funcParms.hasField(name) ? funcParms.isOptional(name) : false;

        if (((list[i] instanceof PipelineRecordProperties)) && (
          (funcParms.isTable(name)) || (funcParms.isStructure(name)))) {
          setRecordFieldsAsRequired((PipelineRecordProperties)list[i]);
        }

      }

      list[i].setRequired(!opt);
    }
  }
}
