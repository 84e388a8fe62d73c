/*
 * Builds the request signature for one business-object event by turning the event's metadata into
 * flat dotted field names on a SignatureInfo, and also sets required flags on the matching
 * pipeline record. The three-argument constructor looks the event up through the system's
 * business-object repository. generateNodeDescription then fills requestSignature with fixed
 * eventObject, receiverType, timeStamp and correlationObject entries around the entries for each
 * event parameter. setParameter resolves each parameter through the RFC repository's structure
 * definitions. It produces four object-reference fields, every column of a structure, or one typed
 * field.
 */
package com.wm.adapter.sap.metadata;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;
import com.wm.adapter.sap.SAPSystem;
import com.wm.adapter.sap.bapi.IBORepository;
import com.wm.adapter.sap.bapi.IEvent;
import com.wm.adapter.sap.bapi.IParameter;
import com.wm.adapter.sap.bapi.WrongTypeKindException;
import com.wm.adapter.sap.error.SAPBasicException;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.SAPAdapterUtil;
import com.wm.adk.metadata.PipelineRecordProperties;
import com.wm.adk.metadata.PipelineVariableProperties;

public class NodeDescriptionBOEvent extends NodeDescription
  implements MetadataConstants
{
  /**
   * Supplies the business-object and RFC repositories and the system ID shown in the missing-event
   * error.
   */
  protected SAPSystem sapSystem = null;
  protected String name = null;

  /**
   * Resolved by the three-argument constructor and null when either name is empty; a null here
   * with a non-empty name makes generateNodeDescription fail.
   */
  protected IEvent eventMD = null;

  public String getName()
  {
    return this.name;
  }
  public void setName(String value) {
    this.name = value; }

  public NodeDescriptionBOEvent()
  {
  }

  public NodeDescriptionBOEvent(SAPSystem sapSystem)
  {
    this.sapSystem = sapSystem;
  }

  /**
   * The repository is fetched before the name checks, so sapSystem must not be null even when both
   * names are empty. The event name is stored even when the lookup is skipped, which lets
   * generation tell an unknown event from no event.
   */
  public NodeDescriptionBOEvent(SAPSystem sapSystem, String boType, String boEventName)
  {
    IBORepository rep = sapSystem.getBoRepository();
    this.sapSystem = sapSystem;
    this.name = boEventName;

    // Both names must be non-empty; for example, an empty boType with event name set leaves
    // eventMD null, and generation then reports that event as not existing.
    if ((boType != null) && (boType.length() > 0) && (boEventName != null) && (boEventName.length() > 0))
      this.eventMD = rep.getBusinessObjectByType(boType).getEvent(boEventName);
  }

  /**
   * Required flags are set on the request record first, and then the signature-plus entries are
   * applied to that same record.
   */
  public void setSignatureProperties(PipelineRecordProperties requestSigProps, PipelineRecordProperties replySigProps, String[][] requestSignaturePlus, String[][] replySignaturePlus)
  {
    setSignatureProperties(requestSigProps);
    setSignaturePlusProperties(requestSigProps, requestSignaturePlus);
  }

  public Object generateNodeDescription()
    throws SAPBasicException
  {
    // A named event that did not resolve is an error, while a null or empty name with no event is
    // accepted and yields only the fixed envelope fields.
    if ((this.name != null) && (this.name.length() != 0) && (this.eventMD == null)) {
      throw new SAPBasicException(
              (short) 105, 
              com.wm.adapter.sap.resources.WmSAPExceptionBundle.REP_BOEVENT_NON_EXISTING, 
              this.name, 
              this.sapSystem.getSAPSystemID());
    }

    // A fresh SignatureInfo replaces any earlier one, so repeated calls do not accumulate fields;
    // the result stays in requestSignature and the method returns null.
    this.requestSignature = new NodeDescription.SignatureInfo();
    genRecordDescription(this.requestSignature, this.eventMD);

    return null;
  }

  /**
   * Emits names in a fixed order: eventObject header, then each parameter under
   * eventObject.fields.<name>, then receiverType, timeStamp and the correlationObject header. Only
   * the logicalSystem entries pass false as the last argument. A target that is not a
   * SignatureInfo gets nothing.
   */
  protected void genRecordDescription(Object o, IEvent eventMD)
  {
    IParameter[] inputParams = null;
    if (eventMD != null) {
      inputParams = eventMD.getParameters();
    }
    if ((o instanceof NodeDescription.SignatureInfo)) {
      ((NodeDescription.SignatureInfo)o).addFieldName("eventObject.logicalSystem", "java.lang.String", null, false);

      ((NodeDescription.SignatureInfo)o).addFieldName("eventObject.objectName", "java.lang.String", null, true);

      ((NodeDescription.SignatureInfo)o).addFieldName("eventObject.objectTypeName", "java.lang.String", null, true);

      ((NodeDescription.SignatureInfo)o).addFieldName("eventObject.objectID", "java.lang.String", null, true);

      ((NodeDescription.SignatureInfo)o).addFieldName("eventObject.eventName", "java.lang.String", null, true);

      // A SAPBasicException from setParameter propagates out of this method, leaving the signature
      // filled only up to the failing parameter.
      if (inputParams != null) {
        for (int i = 0; i < inputParams.length; ++i) {
          setParameter(o, inputParams[i], "eventObject.fields." + inputParams[i].getName());
        }

      }

      ((NodeDescription.SignatureInfo)o).addFieldName("receiverType", "java.lang.String", null, true);

      ((NodeDescription.SignatureInfo)o).addFieldName("timeStamp", "java.util.Date", null, true);

      ((NodeDescription.SignatureInfo)o).addFieldName("correlationObject.logicalSystem", "java.lang.String", null, false);

      ((NodeDescription.SignatureInfo)o).addFieldName("correlationObject.objectName", "java.lang.String", null, true);

      ((NodeDescription.SignatureInfo)o).addFieldName("correlationObject.objectTypeName", "java.lang.String", null, true);

      ((NodeDescription.SignatureInfo)o).addFieldName("correlationObject.objectID", "java.lang.String", null, true);
    }
  }

  /**
   * Definition kind 1 yields four object-reference fields. For other kinds, a parameter without a
   * DDIC field name contributes every column of its DDIC structure, and one with a field name
   * contributes a single field typed from that column. A JCoException during the structure lookup
   * ends in the cannot-receive-structure error.
   */
  private void setParameter(Object o, IParameter para, String name)
    throws SAPBasicException
  {
    String struct = null;
    String field = null;
    byte kind;
    try {
      field = para.getDdicFieldname();

      struct = para.getDdicStructure();

      kind = para.getDefinitionKind();

      // Kind 0 requires a structure name because the branches below look the structure up by that
      // name.
      if ((kind == 0) && 
        (struct == null)) {
        throw new SAPBasicException(
                (short) 105, 
                com.wm.adapter.sap.resources.WmSAPExceptionBundle.REP_NULL_DDIC_STRUCTURE);
      }
    }
    catch (WrongTypeKindException e) {
      // A WrongTypeKindException from any of the three metadata reads is rewrapped as a
      // wrong-child-type error.
      throw new SAPBasicException(
              (short) 105, 
              com.wm.adapter.sap.resources.WmSAPExceptionBundle.REP_WRONG_CHILD_TYPE, 
              e);
    }

    if (kind == 1) {
      // Multi-line parameters get a [] path segment and array types; for example, prefix
      // eventObject.fields.P gives eventObject.fields.P[].objectID typed java.lang.String[].
      if (para.isMultilined()) {
        ((NodeDescription.SignatureInfo)o).addFieldName(name + "[]." + "logicalSystem", "java.lang.String[]", null, false);

        ((NodeDescription.SignatureInfo)o).addFieldName(name + "[]." + "objectName", "java.lang.String[]", null, false);

        ((NodeDescription.SignatureInfo)o).addFieldName(name + "[]." + "objectTypeName", "java.lang.String[]", null, false);

        ((NodeDescription.SignatureInfo)o).addFieldName(name + "[]." + "objectID", "java.lang.String[]", null, false);
      }
      else
      {
        ((NodeDescription.SignatureInfo)o).addFieldName(name + '.' + "logicalSystem", "java.lang.String", null, false);

        ((NodeDescription.SignatureInfo)o).addFieldName(name + '.' + "objectName", "java.lang.String", null, false);

        ((NodeDescription.SignatureInfo)o).addFieldName(name + '.' + "objectTypeName", "java.lang.String", null, false);

        ((NodeDescription.SignatureInfo)o).addFieldName(name + '.' + "objectID", "java.lang.String", null, false);
      }
      return;
    }
    else
    {
      JCoRecordMetaData recElements;
      try
      {
        // Without a DDIC field name the parameter stands for the whole structure, so each of its
        // columns becomes a field under the parameter's prefix.
        if ((field == null) || (field.length() == 0)) {
          JCoRepository rfcRep = this.sapSystem.getRFCRepository();
          recElements = rfcRep.getStructureDefinition(struct);

          // An unknown structure adds no fields and is not treated as an error.
          if (recElements == null) {
            return;
          }
          // Each column's JCo type is mapped to a Java wrapper descriptor; these entries pass true
          // as the last argument, unlike the single-field case below, which passes the negated
          // optional flag.
          for (int i = 0; i < recElements.getFieldCount(); ++i) {
            int jType = SAPAdapterUtil.getJavaWrapperType(recElements.getType(i));

            if (para.isMultilined())
            {
              ((NodeDescription.SignatureInfo)o).addFieldName(name + "[]." + recElements.getName(i), SAPAdapterUtil.getJavaTypeDescriptor(jType) + "[]", null, true);
            }
            else
            {
              ((NodeDescription.SignatureInfo)o).addFieldName(name + '.' + recElements.getName(i), SAPAdapterUtil.getJavaTypeDescriptor(jType), null, true);
            }
          }

          return;
        }

        JCoRepository rfcRep = this.sapSystem.getRFCRepository();
        recElements = rfcRep.getStructureDefinition(struct);

        // jType stays -1 when the structure is not found, and that value is still handed to
        // getJavaTypeDescriptor.
        int jType = -1;
        if (recElements != null) {
          jType = SAPAdapterUtil.getJavaWrapperType(recElements.getType(field));
        }

        if (para.isMultilined())
        {
          ((NodeDescription.SignatureInfo)o).addFieldName(name, SAPAdapterUtil.getJavaTypeDescriptor(jType) + "[]", null, !para.isOptional());

          return;
        }

        ((NodeDescription.SignatureInfo)o).addFieldName(name, SAPAdapterUtil.getJavaTypeDescriptor(jType), null, !para.isOptional());

        return;
      }
      catch (JCoException e)
      {
        // reported below as a structure lookup failure
      }
    }

    // Reached only after a JCoException was caught, since every other path has already returned or
    // thrown.
    throw new SAPBasicException(
            (short) 105, 
            com.wm.adapter.sap.resources.WmSAPExceptionBundle.REP_CANNOT_RECEIVE_STRUCTURE, 
            struct);
  }

  /**
   * Recursively sets required flags, matching names at every depth. timeStamp, correlationObject,
   * logicalSystem and fields are optional, and eventObject is required. An event parameter takes
   * its own optional flag, and any other name is required. A variable of type 4 is skipped along
   * with its children.
   */
  private void setSignatureProperties(PipelineRecordProperties sigProps)
  {
    PipelineVariableProperties[] list = sigProps.getRecordContents();
    for (int i = 0; i < list.length; ++i)
    {
      if (list[i].getType() != 4) {
        String name = list[i].getName();
        boolean opt = false;

        if ((name.equals("timeStamp")) || (name.equals("correlationObject")))
        {
          opt = true;
        } else if (name.equals("eventObject"))
        {
          opt = false;
        } else if ((name.equals("logicalSystem")) || (name.equals("fields")))
        {
          opt = true;
        } else if ((this.eventMD != null) && (this.eventMD.hasParameter(name) != null))
        {
          opt = this.eventMD.getParameter(name).isOptional();
        }
        list[i].setRequired(!opt);

        if ((list[i] instanceof PipelineRecordProperties))
          setSignatureProperties((PipelineRecordProperties)list[i]);
      }
    }
  }
}
