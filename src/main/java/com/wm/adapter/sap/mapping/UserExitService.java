package com.wm.adapter.sap.mapping;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataCodable;

/**
 * A user exit (routing) service configured for a message type, and whether it is
 * the active one. Stored in cbr.cnf as "service" and "active".
 */
public class UserExitService implements IDataCodable
{
	private String _service;
	private boolean _active;

	/**
	 * Used by the IData coder when reading; the data follows through setIData.
	 */
	public UserExitService()
	{
	}

	public UserExitService(String service)
	{
		// A new entry starts inactive.
		this(service, false);
	}

	public UserExitService(String service, boolean active)
	{
		_service = service;
		_active = active;
	}

	public UserExitService(UserExitService other)
	{
		// Only the two values are copied, so setActive on the copy leaves the original unchanged.
		this(other.getService(), other.isActive());
	}

	public String getService()
	{
		return _service;
	}

	public boolean isActive()
	{
		return _active;
	}

	public void setActive(boolean active)
	{
		_active = active;
	}

	public IData getIData()
	{
		// The flag is written as the string "true" or "false".
		return IDataFactory.create(new Object[][] { {"service", _service}, {"active", "" + _active} });
	}

	public void setIData(IData data)
	{
		IDataCursor idc = data.getCursor();
		_service = IDataUtil.getString(idc, "service");
		// A missing value, or any value other than "true" in any case, reads as inactive.
		_active = "true".equalsIgnoreCase(IDataUtil.getString(idc, "active"));
		idc.destroy();
	}
}
