/*
 * Services behind an account form for SAP user entries held in SAPUserStore. list optionally
 * removes one alias when $action is "delete", then writes every stored alias and name plus a count
 * into the pipeline. get fills in the name and a masked password for one alias, and update adds or
 * replaces an entry depending on $subAction. When update fails, it sets $action to "Edit", keeps
 * the add/put mode and writes $fault so the caller gets the edit state back. Success writes
 * $message, and all messages except the exception text come from Log.getMessage.
 */
package wm.sap;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPUserStore;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

/**
 * SAPUsers class handles list, edit, update and delete functions for wM SAP accounts.
 */
public class SAPUsers implements Constants
{

  /**
   * Singleton instance
   */
  static final SAPUsers _instance = new SAPUsers();
  /**
   * INTERNALLY USED ONLY.
   */
  static SAPUsers _newInstance() { return new SAPUsers(); }
  /**
   * INTERNALLY USED ONLY.
   */
  static SAPUsers _cast(Object o) { return (SAPUsers)o; }

  private static final String ACTION_EDIT    = "Edit";
  private static final String SUBACTION_ADD  = "Add";
  private static final String SUBACTION_PUT  = "Put";
  private static final String WMSAP_FIELD_NAME_SUBACTION = "$subAction";
  
  /**
   * Display list of SAP accounts.
   */
  public static final void list(IData pipeline) throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    String userAlias = idc.getString("userAlias");
    String action = idc.getString("$action");
    // A missing $action defaults to "list", so only an explicit "delete" (any case) removes an
    // entry.
    if (action==null) action = "list";

    //Remove entry from keystore
    if (action.equalsIgnoreCase("delete"))
    {
      try
        {
        // The removal runs before listEntries, so the list below already omits the alias; a
        // failure goes to $fault and listing still proceeds.
        SAPUserStore.remove(userAlias);
        idc.put("$message", Log.getMessage(47, 101, userAlias));
      }
      catch(Exception e)
      {
        idc.put("$fault", Log.getMessage(48, 101, userAlias, e.getMessage()));
      }
    }

    //Calculate user accounts
    SAPUserStore.SAPUser[] user = SAPUserStore.listEntries();

    //Create user Idatas to hold user information
    IData[] userList = new IData[user.length];
    for (int i=0; i<user.length; i++)
    {
      userList[i] = IDataFactory.create();
      IDataCursor uc = userList[i].getCursor();
      uc.insertAfter("userAlias", user[i].getAlias());
      uc.insertAfter("userName", user[i].getName());
    }
    // The count is stored as a string, e.g. three entries give "3".
    idc.insertAfter("userCount", userList.length+"");
    idc.insertAfter("userList", userList);
    idc.destroy();
  }


  /**
   * Fill in data to edit an SAP account.
   */
  public static final void get(IData pipeline) throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());
    SAPUserStore.SAPUser user = SAPUserStore.get(idc.getString("userAlias"));
    if (user!=null)
    {
      idc.insertAfter("userName", user.getName());
      // The mask is fixed, and the stored password itself is never copied into the pipeline.
      idc.insertAfter("userPassword", "********");
    }
  }


  /**
   * Create or modify an SAP account.
   */
  public static final void update(IData pipeline) throws ServiceException
  {
    IDataPipelineCursor idc = new IDataPipelineCursor(pipeline.getCursor());

    String key = idc.getString("userAlias");
    String name = idc.getString("userName");
    String passwd = idc.getString("userPassword");
    String passwd2 = idc.getString("userPassword2");
    String subAction = idc.getString(WMSAP_FIELD_NAME_SUBACTION);
    // Any $subAction other than "Add", null included, means put.
    boolean addMode = SUBACTION_ADD.equalsIgnoreCase(subAction);

    //Clear old messages
    idc.remove("$fault");
    // Cleared first so messages from an earlier call do not linger.
    idc.remove("$message");

    //Check password and confirmation
    if( (passwd2!=null)
        &&( !passwd2.equals(passwd) ))
    {
      // The check runs only when userPassword2 is sent; a mismatch returns before the store is
      // touched, and both password fields are dropped.
      idc.put(WMSAP_FIELD_NAME_SUBACTION, addMode ? SUBACTION_ADD : SUBACTION_PUT);
      idc.put("$action", ACTION_EDIT);
      idc.put("$fault", Log.getMessage(54, 101));
      idc.remove("userPassword");
      idc.remove("userPassword2");
      return;
    }

    //Insert or update entry into the keystore
    try
    {
      if (addMode)
      {
        SAPUserStore.add(key, name, passwd);
        idc.put("$message", Log.getMessage(55, 101));
      }
      else
      {
        SAPUserStore.put(key,name,passwd);
        idc.put("$message", Log.getMessage(56, 101));
      }

      //Reset Fields
      idc.remove("userAlias");
      // Inputs are cleared only after a successful store call; on an exception they stay in the
      // pipeline.
      idc.remove("userName");
      idc.remove("userPassword");
      idc.remove("userPassword2");
    }
    catch(Exception e)
    {
      idc.put(WMSAP_FIELD_NAME_SUBACTION, addMode ? SUBACTION_ADD : SUBACTION_PUT);
      idc.put("$action", ACTION_EDIT);
      // This path shows the exception's own message rather than a Log message.
      idc.put("$fault", e.getMessage());
    }
  }

}
