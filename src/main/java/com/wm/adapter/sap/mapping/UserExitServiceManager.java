package com.wm.adapter.sap.mapping;

import com.wm.adapter.sap.Constants;
import com.wm.adapter.sap.resources.WmSAPExceptionBundle;
import com.wm.adapter.sap.util.Error;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.pkg.sap.idoc.RoutingService;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.sort.QuickSort;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>UserExitServiceManager</code> provides configuration information for
 * inbound/outbound user exit services (IDOC <-> IData conversions).
 *
 */
public class UserExitServiceManager implements Constants
{
	/**
	 * Path to the file that the object configuration is saved at.
	 */
	private final static String CONFIG_FILE_PATH = WMSAP_DIR_CONFIG + "cbr.cnf";
	
	/**
	 * Holds the inbound services' configurations.
	 */
	private Hashtable _servicesInbound = new Hashtable(17);
	
	/**
	 * Holds the outbound services' configurations.
	 */
	private Hashtable _servicesOutbound = new Hashtable(17);
	
	/**
	 * Need only one instance.
	 */
	private static UserExitServiceManager _singleton = null;

	/**
	 * Gets global <code>UserExitServiceManager</code> instance.
	 *
	 * @return	The global <code>UserExitServiceManager</code> instance.
	 */
	public final static synchronized UserExitServiceManager getInstance() 
	{
		// Any exception from the constructor is rethrown as ExceptionInInitializerError, so
		// callers see an Error rather than a checked exception and _singleton stays null for a
		// later retry.
		try
		{
			if (_singleton == null)
			{
				_singleton = new UserExitServiceManager();
			}
		}
		catch (Exception e)
		{
		    String message = Error.getErrorMessage(100,
				WmSAPExceptionBundle.BASIC_OBJ_CREATION_ERROR, e);
			
			throw new ExceptionInInitializerError(message);
		}

		return _singleton;
	}
	
    /**
	 * Gets user exit services configured for the specified message type.
	 *
	 * @param msgType The message type.
	 * @param inbound <code>true</code> for inbound; <code>false</code> otherwise.
	 * @return The user exit services.
	 */
	public UserExitService [] get(String msgType, boolean inbound)
	{		
		// The stored arrays are the live configuration; callers get the same array, so changing
		// its elements or their active flags changes the configuration.
		UserExitService [] rs = inbound ? (UserExitService [])_servicesInbound.get(msgType) :
			(UserExitService [])_servicesOutbound.get(msgType);
		
		if (rs == null)
		{
			// An unknown message type yields an empty array, never null, so callers can loop over
			// the result without a check.
			rs = new UserExitService[0];
		}
		
		return rs;
	}
	
	/**
	 * Gets active user exit service of the specified message type.
	 *
	 * @param msgType The message type.
	 * @param inbound <code>true</code> for inbound; <code>false</code> otherwise.
	 * @return The active user exit service name, or <code>null</code> if none is active.
	 */
	public String getActive(String msgType, boolean inbound)
	{
		UserExitService [] rs = inbound ? (UserExitService [])_servicesInbound.get(msgType) :
			(UserExitService [])_servicesOutbound.get(msgType);
		
		if (rs == null)
		{
			return null;
		}
		
		// Only the first active entry is returned; add and update keep at most one entry active
		// per message type and direction.
		for (int i = 0; i < rs.length; ++i)
		{
			if (rs[i].isActive())
			{
				return rs[i].getService();
			}
		}
		
		return null;
	}

    /**
	 * Gets all message types configured.
	 *
	 * @return The array of message types.
	 */
	public synchronized String [] getMessageTypes()
	{
		String [] inbounds = getMessageTypes(true);
		String [] outbounds = getMessageTypes(false);
		Vector foo = new Vector();
		int i = 0;
		int j = 0;
		
		// Merges two sorted arrays, dropping duplicates. For inbound {A, C} and outbound {B, C}
		// the result is {A, B, C}; a type in both directions appears once.
		while (i < inbounds.length || j < outbounds.length)
		{
			int compared;
			
			// Once one side is used up, compared is forced so that only the other side is
			// consumed, which avoids reading past the end of either array.
			if (i >= inbounds.length)
			{
				compared = 1;
			}
			else
			{
				if (j >= outbounds.length)
				{
					compared = -1;
				}
				else
				{
					compared = inbounds[i].compareTo(outbounds[j]);
				}
			}
			
			if (compared < 0)
			{
				foo.addElement(inbounds[i]);
				++i;
			}
			else if (compared > 0)
			{
				foo.addElement(outbounds[j]);
				++j;
			}
			else
			{
				// Equal names advance both indices, so a type configured in both directions is
				// added just once.
				foo.addElement(inbounds[i]);
				++j;
				++i;
			}
		}
		
		String [] s = new String[foo.size()];
		foo.copyInto(s);
		return s;
	}
	
	/**
	 * Gets all message types configured for the specified direction.
	 *
	 * @param inbound <code>true</code> for inbound; <code>false</code> otherwise.
	 * @return The array of message types.
	 */
	public synchronized String [] getMessageTypes(boolean inbound)
	{
		Vector foo = new Vector(inbound ? _servicesInbound.size() : _servicesOutbound.size());
		Enumeration e = inbound ? _servicesInbound.keys() : _servicesOutbound.keys();
		
		while (e.hasMoreElements())
		{
			foo.addElement(e.nextElement());
		}
		
		String [] s = new String[foo.size()];
		foo.copyInto(s);
		// Sorted output is required by the merge in getMessageTypes() and gives save() a stable
		// key order.
		return QuickSort.sort(s);
	}
	
	/**
	 * Adds specified user exit service to the configuration. It is marked active
	 * only if it is the first service for the message type and direction.
	 * If the service is already present in the configuration (under the same
	 * message type and direction), then does nothing.
	 *
	 * @param msgType The message type.
	 * @param service The service.
	 * @param inbound <code>true</code> if inbound; <code>false</code> otherwise.
	 * @return <code>true</code> if the service was added as the first one for the
	 * message type, or was already present and is active; <code>false</code> otherwise.
	 */
	public synchronized boolean add(String msgType, String service, boolean inbound)
	{
		UserExitService [] rs = inbound ? (UserExitService [])_servicesInbound.get(msgType) :
			(UserExitService [])_servicesOutbound.get(msgType);
			
		if (rs == null)
		{
			rs = new UserExitService[1];
			// The first service for a message type and direction becomes active at once.
			rs[0] = new UserExitService(service, true);
			
			if (inbound)
			{
				_servicesInbound.put(msgType, rs);
			}
			else
			{
				_servicesOutbound.put(msgType, rs);
			}
			
			return true;
		}
			
		for (int i = 0; i < rs.length; ++i)
		{
			// Service names are compared exactly, case included; a duplicate is never added, and
			// its active flag is returned instead.
			if (rs[i].getService().equals(service))
			{
				return rs[i].isActive();
			}
		}

		// The array is replaced, not changed in place, so arrays already handed out by get() keep
		// their old length.
		UserExitService [] newrs = new UserExitService[rs.length + 1];
		System.arraycopy(rs, 0, newrs, 0, rs.length);
		// Later services are added without the active flag; only update() can make one of them
		// active.
		newrs[rs.length] = new UserExitService(service);
		
		if (inbound)
		{
			_servicesInbound.put(msgType, newrs);
		}
		else
		{
			_servicesOutbound.put(msgType, newrs);
		}
		
		return false;
	}
	
	/**
	 * Updates user exit services.
	 *
	 * @param msgType The message type to update.
	 * @param service The service to set as active.
	 * @param inbound <code>true</code> if to update inbound configuration;
	 * <code>false</code> otherwise.
	 */
	public synchronized void update(String msgType, String service, boolean inbound)
	{
		UserExitService [] rs = inbound ? (UserExitService [])_servicesInbound.get(msgType) :
			(UserExitService [])_servicesOutbound.get(msgType);
		
		if (rs != null)
		{
			// Sets exactly the matching service active and clears all others; if no name matches,
			// every entry ends up inactive.
			for (int i = 0; i < rs.length; ++i)
			{
				if (rs[i].getService().equals(service))
				{
					rs[i].setActive(true);
				}
				else
				{
					rs[i].setActive(false);
				}
			}
		}
	}
	
	/**
	 * Removes specified user exit service from the configuration. If the service
	 * is not present in the configuration (under the same message type and direction),
	 * then an exception is thrown.
	 *
	 * @param msgType The message type.
	 * @param service The service.
	 * @param inbound <code>true</code> if inbound; <code>false</code> otherwise.
	 * @return <code>true</code> if it was active at the moment of removal; <code>false</code>
     * otherwise.
	 * @throws ServiceException The service was not present in the configuration.
	 */
	public synchronized boolean remove(String msgType, String service, boolean inbound)
		throws ServiceException
	{
		UserExitService [] rs = inbound ? (UserExitService [])_servicesInbound.get(msgType) :
				(UserExitService [])_servicesOutbound.get(msgType);
		boolean ret = false;
		
		if (rs == null)
		{
			throw Error.createAdapterServiceException(101,
				WmSAPExceptionBundle.ADMIN_UNKNOWN_USER_EXIT_SERVICE, service);
		}
		
		// With one entry the whole message type is removed below, so a type with no services never
		// stays in the table.
		if (rs.length != 1)
		{
			boolean found = false;
			
			for (int i = 0; i < rs.length; ++i)
			{
				if (rs[i].getService().equals(service))
				{
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				throw Error.createAdapterServiceException(101,
					WmSAPExceptionBundle.ADMIN_UNKNOWN_USER_EXIT_SERVICE, service);
			}
			
			// Built only after the name has been found, so the new array of length rs.length - 1
			// is filled completely.
			UserExitService [] newrs = new UserExitService[rs.length - 1];
			int j = 0;
			
			for (int i = 0; i < rs.length; ++i)
			{
				if (rs[i].getService().equals(service))
				{
					ret = rs[i].isActive();
				}
				else
				{
					newrs[j] = rs[i]; ++j;
				}
			}
			
			if (inbound)
			{
				_servicesInbound.put(msgType, newrs);
			}
			else
			{
				_servicesOutbound.put(msgType, newrs);
			}
			
			return ret;
		}
		else
		{
			// The single entry must match by name; otherwise the call fails just as it does for an
			// unknown service.
			if (!rs[0].getService().equals(service))
			{
				throw Error.createAdapterServiceException(101,
					WmSAPExceptionBundle.ADMIN_UNKNOWN_USER_EXIT_SERVICE, service);
			}
			
			ret = rs[0].isActive();
			
			if (inbound)
			{
				_servicesInbound.remove(msgType);
			}
			else
			{
				_servicesOutbound.remove(msgType);
			}
			
			return ret;
		}
	}
    
	/**
	 * Loads user exit services configuration from the persistent storage.
	 */
	public void load()
	{
		IDataXMLCoder xc = new IDataXMLCoder();
		
		try
		{
			IData data = xc.readFromFile(new java.io.File(CONFIG_FILE_PATH));
			IDataCursor dhc = data.getCursor();
			IData inb;
			IData outb;
			IDataCursor dc;
			boolean atEnd;
			
			dhc.first("inbound");
			inb = (IData)dhc.getValue();
			dc = inb.getCursor();
			atEnd = dc.first();
			
			while (atEnd)
			{
				Vector temp = (Vector)dc.getValue();
				UserExitService [] rs = new UserExitService[temp.size()];
				
				for (int i = 0; i < temp.size(); ++i)
				{
					UserExitService o = (UserExitService)temp.elementAt(i);
					
					// Entries read as RoutingService are wrapped in a new UserExitService; all
					// other entries are used as read.
					if ((Object)o instanceof RoutingService)
					{
						rs[i] = new UserExitService(o);
					}
					else
					{
						rs[i] = o;
					}
				}
				
				// Entries are put into the existing tables, so loading again merges with entries
				// already held and does not clear them.
				_servicesInbound.put(dc.getKey(), rs);
				atEnd = dc.next();
			}
						
			dhc.first("outbound");
			outb = (IData)dhc.getValue();
			dc = outb.getCursor();
			atEnd = dc.first();
			
			while (atEnd)
			{
				Vector temp = (Vector)dc.getValue();
				UserExitService [] rs = new UserExitService[temp.size()];
				
				for (int i = 0; i < temp.size(); ++i)
				{
					UserExitService o = (UserExitService)temp.elementAt(i);
					
					if ((Object)o instanceof RoutingService)
					{
						rs[i] = new UserExitService(o);
					}
					else
					{
						rs[i] = o;
					}
				}
				
				_servicesOutbound.put(dc.getKey(), rs);
				atEnd = dc.next();
			}
			
			// If the stored file lacks an inbound or outbound section, getValue returns null and
			// the cast value is dereferenced; only IOException subtypes are caught here.
			dhc.destroy();
			dc.destroy();
		}
		catch (java.io.FileNotFoundException e)
		{
			// create default entries
			add("ORDERS", "sample.sap.idoc.Mappings:orders", true);
			// A missing file seeds one inbound and one outbound default, each made active by
			// add(); nothing is written until save() is called.
			add("ORDRSP", "sample.sap.idoc.Mappings:ordrsp", false);
		}
		catch (java.io.IOException e)
		{
		}
	}
	
	/**
	 * Saves user exit services configuration to the persistent storage.
	 */
	public void save()
	{
		// save() is not synchronized; it reads the tables while other threads may change them
		// through the synchronized methods.
		IDataXMLCoder xc = new IDataXMLCoder();
		
		try
		{
			IData data = IDataFactory.create();
			IDataCursor dc = data.getCursor();
			
			dc.first();
			
			IData inb = IDataFactory.create();
			IDataCursor dc2 = inb.getCursor();
			dc2.first();
			String [] msgTypes = getMessageTypes(true);
			
			for (int i = 0; i < msgTypes.length; ++i)
			{
				Vector temp = new Vector();
				UserExitService [] rs = (UserExitService [])_servicesInbound.get(msgTypes[i]);
				
				for (int j = 0; j < rs.length; ++j)
				{
					temp.addElement(rs[j]);
				}
				
				// Keys are written in sorted order because getMessageTypes(boolean) sorts them;
				// the file layout mirrors what load() reads back.
				dc2.insertAfter(msgTypes[i], temp);
			}
			
			dc.insertAfter("inbound", inb);
			IData outb = IDataFactory.create();
			dc2 = outb.getCursor();
			dc2.first();
			msgTypes = getMessageTypes(false);
			
			for (int i = 0; i < msgTypes.length; ++i)
			{
				Vector temp = new Vector();
				UserExitService [] rs = (UserExitService [])_servicesOutbound.get(msgTypes[i]);
				
				for (int j = 0; j < rs.length; ++j)
				{
					temp.addElement(rs[j]);
				}
				
				dc2.insertAfter(msgTypes[i], temp);
			}
			
			dc.insertAfter("outbound", outb);
			dc2.destroy();
			dc.destroy();
			xc.writeToFile(new java.io.File(CONFIG_FILE_PATH), data);
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	* Main method for testing.
	*
	* @param args	The list of parameters.
	*/
	public static void main(String [] args) throws Exception
	{
		// Loads the file, or creates the defaults, and then writes it back, so the default file is
		// created when none exists.
		UserExitServiceManager.getInstance().load();
		UserExitServiceManager.getInstance().save();
	}
}
