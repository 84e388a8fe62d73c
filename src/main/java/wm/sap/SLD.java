/*
 * Registers this adapter in an SAP System Landscape Directory (SLD) by filling placeholders in an
 * XML template and POSTing it over HTTP with Basic authentication. A static initializer collects
 * host data, loads the template from the package's pub directory and restores the connection
 * settings, which are stored as Base64 text wrapping Java-serialized strings. getSettings and
 * setSettings read and replace those settings, and setSettings persists them again. All three
 * public methods lock the singleton, so a registration never runs while the settings are being
 * changed.
 */
package wm.sap;

import com.wm.adapter.sap.Build;
import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.SAPAdapter;
import com.wm.adapter.sap.resources.WmSAPResourceBundle;
import com.wm.adapter.sap.util.IDataPipelineCursor;
import com.wm.adapter.sap.util.Log;
import com.wm.adapter.sap.util.SAPConfig;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Base64;
import com.wm.util.Config;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Every method and field is static, so the singleton serves only as the shared lock object.
 */
public final class SLD {

 /**
  * Singleton instance
  */
  static final SLD _instance = new SLD();
 /**
  * INTERNALLY USED ONLY.
  */
  static SLD _newInstance() { return new SLD(); }
 /**
  * INTERNALLY USED ONLY.
  */
  static SLD _cast(Object o) { return (SLD)o; }

  private final static String _sapProductName = "webMethods ERP Adapter";

  /**
   * Only setSettings changes this flag, and only getSettings reads it; a successful registration
   * leaves it unchanged.
   */
  private static boolean _registered = false;
  private static String _productID = "0";
  private static String _productName = _sapProductName;
  private static String _productVendor = "vendor.example";
  private static String _productVersion = Build.getMajorVersion();
  private static String _softwareComponentID = "0";
  private static String _sSoftwareComponentName = _sapProductName;
  private static String _softwareComponentVendor = _productVendor;
  private static String _softwareComponentVersion = Build.getMajorVersion();

  /**
   * Set only by the initializer, as canonical name, IP address and server port joined with colons.
   */
  private static String _computerName = "";
  private static String _localSystemName="<unknown>";
  private static String _sldHostName="<unknown>";
  private static String _sldHostPort="";
  private static String _sldUser="";
  private static String _sldPassword="";
  /**
   * Stays null unless host lookup or template loading fails. Nothing resets it, so such a failure
   * makes registration and getSettings report a fault until the class is loaded again.
   */
  private static String _sldErrorMessage=null;
  /**
   * Stays empty if the template cannot be read, but that failure also sets the error message, so
   * registration never sends the empty text.
   */
  private static String _sldXMLRegistrationTemplate="";

  /*static initializer reading the local host data, the registration template and the stored SLD settings*/
  static 
  {
    try
    {
      InetAddress iaddr = Config.getLocalHost();
      String ownCanonicalHostName = iaddr.getCanonicalHostName();
      String ownIPAddress = iaddr.getHostAddress();
      String port = Config.getProperty("????","watt.server.port");
      _localSystemName = iaddr.getHostName();
      _computerName = ownCanonicalHostName+":"+ownIPAddress+":"+port;
    }
    catch(Exception e)
    {
      _sldErrorMessage = e.getLocalizedMessage();
    }

    try
    {
      File f = new File(Constants.WMSAP_DIR_PACKAGE + "pub", "ThirdPartySystem.template");
      FileInputStream fis = new FileInputStream(f);
      BufferedInputStream bis = new BufferedInputStream(fis);
      BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
      StringBuffer templateXML = new StringBuffer();
      String line;
      while((line = reader.readLine()) != null)
      {
        // Each line gets '\n' appended, so CRLF endings become LF and the text always ends with a
        // newline.
        templateXML.append(line).append('\n');
      }
      _sldXMLRegistrationTemplate = templateXML.toString();
    }
    catch(Exception e)
    {
      _sldErrorMessage = e.getLocalizedMessage();
    }

    try
    {
      // A missing or empty setting keeps the defaults, so the directory host stays "<unknown>" and
      // the port stays empty.
      String sldSetting = SAPConfig.getProperty("watt.sap.SLDSetting");
      if( (sldSetting!=null) && (sldSetting.length()>0) )
      {
        sldSetting = Base64.decodeUTF8(sldSetting);
        // ISO-8859-1 maps each char to exactly one byte, which turns the decoded text back into
        // the stream bytes that setSettings wrote.
        ByteArrayInputStream bis = new ByteArrayInputStream(sldSetting.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bis);
        // The five strings must be read in the same order setSettings writes them.
        _localSystemName = (String)ois.readObject();
        _sldHostName = (String)ois.readObject();
        _sldHostPort = (String)ois.readObject();
        _sldUser = (String)ois.readObject();
        _sldPassword = (String)ois.readObject();

        ois.close();
        bis.close();
      }
    }
    catch(Exception e)
    {
      // A corrupt stored setting is only logged and does not set the error message, so
      // registration stays possible with whatever fields were read before the failure.
      Log.log(12, 113, "startup exception: " + e.getLocalizedMessage());
    }
  }

  /**
   * Perform a registration in the SAP System Landscape Directory (SLD).
   * This function generates a XML formated string and sends an HTTP POST request to
   * the SLD.
   */
  public static final void registerAdapterInstance(IData pipeline) throws ServiceException
  {
    IDataCursor idc = pipeline.getCursor();
    // The early return destroys the cursor itself, because the destroy at the end of the method is
    // skipped.
    if(_sldErrorMessage!=null)
    {
      Log.log(12, 113, _sldErrorMessage);
      IDataUtil.put(idc, "$fault", _sldErrorMessage);
      idc.destroy();
      return;
    }

    // make sure that only one registration request is serviced at a time.
    synchronized(SLD._instance)
    {
      try
      {
        // Each ${Name} token in the template is replaced everywhere it occurs, using the current
        // field values.
        String xmlRegistrationMsg = _sldXMLRegistrationTemplate.replaceAll("\\$\\{LocalSystemName\\}", _localSystemName);
        xmlRegistrationMsg = xmlRegistrationMsg.replaceAll("\\$\\{ComputerName\\}", _computerName);
        xmlRegistrationMsg = xmlRegistrationMsg.replaceAll("\\$\\{ProductID\\}", _productID);
        xmlRegistrationMsg = xmlRegistrationMsg.replaceAll("\\$\\{ProductName\\}", _productName);
        xmlRegistrationMsg = xmlRegistrationMsg.replaceAll("\\$\\{ProductVendor\\}", _productVendor);
        xmlRegistrationMsg = xmlRegistrationMsg.replaceAll("\\$\\{ProductVersion\\}", _productVersion);
        xmlRegistrationMsg = xmlRegistrationMsg.replaceAll("\\$\\{SoftwareComponentID\\}", _softwareComponentID);
        xmlRegistrationMsg = xmlRegistrationMsg.replaceAll("\\$\\{SoftwareComponentName\\}", _sSoftwareComponentName);
        xmlRegistrationMsg = xmlRegistrationMsg.replaceAll("\\$\\{SoftwareComponentVendor\\}", _softwareComponentVendor);
        xmlRegistrationMsg = xmlRegistrationMsg.replaceAll("\\$\\{SoftwareComponentVersion\\}", _softwareComponentVersion);

        URL url = new URL("http://"+_sldHostName+":"+_sldHostPort+"/sld/ds");

        //perform basic Authentification
        String userPass = _sldUser+":"+_sldPassword;
        StringReader in = new StringReader(xmlRegistrationMsg);

        // For example, user u and password p give "u:p", which encodes to "dTpw".
        String login = java.util.Base64.getEncoder().encodeToString(userPass.getBytes("utf-8"));

        // trigger POST request
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        // The length counts UTF-8 bytes, which matches the UTF-8 writer below, so non-ASCII
        // characters in the message keep the header correct.
        con.setRequestProperty("Content-Length", Long.toString(xmlRegistrationMsg.getBytes("utf-8").length));
        con.setRequestProperty("Authorization", "Basic " + login);
        con.setRequestProperty("dsxmlversion","2.0");
        con.setRequestProperty("UserAgent","SLD Data Supplier sldreg");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.connect();

        Writer out = new OutputStreamWriter(con.getOutputStream(), "utf-8");

        int b;
        while ((b = in.read()) != -1)
        {
            out.write(b);
        }
        out.close();
        in.close();
        // Reading the response code only after the output is closed makes sure the whole body has
        // been sent first.
        int retCode = con.getResponseCode();

        con.disconnect();

        // Only 200 counts as success, so a 201 or 204 reply is reported as a fault.
        if(retCode==200)
        {
          String message = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_SLD_ADAPTER_SUCCESSFULLY_REGISTERED, new String[]{"webMethods Adapter for SAP", _sSoftwareComponentName});
          IDataUtil.put(idc, "$message", message);
        }
        else
        {
          String message = "HTTP result code = "+retCode;
          Log.log(12, 113, message);
          message = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_SLD_ADAPTER_REGISTRATION_FAILED, new String[]{message});
          IDataUtil.put(idc, "$fault", message);
        }
      }
      catch(Exception e)
      {
        // Failures such as a malformed URL, a refused connection or an I/O error all end up here
        // and are returned in $fault instead of being thrown.
        String msg = e.toString();
        Log.log(12, 113, msg);
        msg = SAPAdapter.getMessage(WmSAPResourceBundle.WMSAP_SLD_ADAPTER_REGISTRATION_FAILED, new String[]{msg});
        IDataUtil.put(idc, "$fault", msg);
      }
    }
    // Runs after both the success and the fault paths, so the caller's cursor is released once.
    idc.destroy();
  }

  /**
   * Obtain the current registration settings, or the startup error if there was one.
   */
  public static final void getSettings(IDataPipelineCursor idc) throws ServiceException
  {
    // make sure that only one read request is serviced at a time.
    synchronized(SLD._instance)
    {
      if(_sldErrorMessage!=null)
      {
        Log.log(12, 113, _sldErrorMessage);

        idc.put("$fault", _sldErrorMessage);
      }
      else
      {
        // All values are returned as strings, including the flag, for example "true".
        idc.put("registered", new Boolean(_registered).toString());
        idc.put("adapterKey", _localSystemName);
        idc.put("sldHost", _sldHostName);
        idc.put("sldPort", _sldHostPort);
        idc.put("sldUser", _sldUser);
        idc.put("sldPasswd", _sldPassword);
      }
    }
  }

  /**
   * Save registration settings to the server-wide configuration.
   */
  public static final void setSettings(IDataPipelineCursor idc) throws ServiceException
  {
    // make sure that only one read or write request is serviced at a time.
    synchronized(SLD._instance)
    {
      String registered = idc.getString("registered");
      // A missing value leaves the flag and the adapter key unchanged, but host, user and password
      // are always replaced, even by null.
      if(registered!=null)
        _registered = new Boolean(registered).booleanValue();
      String adapterKey = idc.getString("adapterKey");
      if(adapterKey!=null) _localSystemName = adapterKey.trim();
      _sldHostName = idc.getString("sldHost");
      // The port is kept as text, for example 50000 becomes "50000".
      _sldHostPort = idc.getInt("sldPort",50000)+"";
      _sldUser=idc.getString("sldUser");
      _sldPassword=idc.getString("sldPasswd");

      // Each value is trimmed only when it is present, so a missing host, user or password stays
      // null and is serialized as null.
      if (_sldHostName !=null)
        _sldHostName = _sldHostName.trim();
      if (_sldUser !=null)
        _sldUser = _sldUser.trim();
      if (_sldPassword !=null)
        _sldPassword = _sldPassword.trim();

      try
      {
        ByteArrayOutputStream os = new ByteArrayOutputStream(256);
        ObjectOutputStream oos = new ObjectOutputStream(os);
        // This write order is the contract the static initializer relies on when it reads the
        // settings back.
        oos.writeObject(_localSystemName);
        oos.writeObject(_sldHostName);
        oos.writeObject(_sldHostPort);
        oos.writeObject(_sldUser);
        oos.writeObject(_sldPassword);

        oos.close();
        os.close();
        // The bytes are read as ISO-8859-1 so that each byte becomes one char, and the decode in
        // the initializer reverses this exactly.
        String sldSetting = Base64.encodeUTF8(os.toString("ISO-8859-1"));

        //store the settings into the Wm configuration
        SAPConfig.setProperty("watt.sap.SLDSetting", sldSetting);
      }
      catch(Exception e)
      {
        Log.log(12, 113, "encoding exception: " + e.getLocalizedMessage());
      }
    }
  }
}
