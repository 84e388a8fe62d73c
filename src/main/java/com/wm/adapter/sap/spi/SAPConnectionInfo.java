package com.wm.adapter.sap.spi;

import com.wm.adk.connection.WmConnectionRequestInfo;

/**
 * ConnectionInfo for SAP Adapter. SAPConnectionInfo instance holds a SAPConnectionSpec.
 */
public class SAPConnectionInfo extends WmConnectionRequestInfo
{
  private SAPConnectionSpec connSpec;

  /**
   * Creates new SAPConnectionInfo with a SAPConnectionSpec instance
   */
  public SAPConnectionInfo(SAPConnectionSpec spec)
  {
    // The spec may be null; equals and hashCode allow for that, but getLoggableName does not.
    connSpec = spec;
  }

  /**
   * Gets the held SAPConnectionSpec instance
   */
  public SAPConnectionSpec getConnSpec()
  {
    return connSpec;
  }

  /**
   * Returns the loggable name of the SAPConnectionSpec instance
   */
  public String getLoggableName()
  {
    // This throws NullPointerException when the held spec is null.
    return connSpec.getLoggableName();
  }

  /**
   * Two SAPConnectionInfo objects are equal if their SAPConnectionSpec instances are equal.
   *
   * @see Object#equals(Object)
   */
  @Override
  public boolean equals(Object object)
  {
    if (object == null || !(object instanceof SAPConnectionInfo))
      return false;

    SAPConnectionSpec connSpec2 = ((SAPConnectionInfo) object).getConnSpec();

    // Two infos that both hold a null spec are equal; an info with a null spec never equals one
    // that holds a spec.
    if (connSpec == null)
      return connSpec == connSpec2;

    return connSpec.equals(connSpec2);
  }

  /**
   * hashCode method
   *
   * @see Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    if (connSpec == null)
    {
      // A null spec hashes to 0, which is consistent with the null case in equals.
      return 0;
    }
    else
    {
      return connSpec.hashCode();
    }
  }

}
