/*
 * Keeps SAP user credentials (alias, user name and password) in a static Vector and persists the
 * whole list as an XML file in the adapter's configuration directory. init loads the file once.
 * add, put and remove validate the input, change the list and then save the whole list at once.
 * Passwords are plain text in memory; save encodes them and load decodes them with StringUtil,
 * except in the clear-text variants, which read and write a separate file as it stands. List
 * access goes through static synchronized methods on the class lock.
 */
package com.wm.adapter.sap.util;

import com.wm.adapter.sap.Constants;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.pkg.art.util.StringUtil;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Vector;

public final class SAPUserStore implements Constants {

	// ---( internal constants )-------------------------------------------

	private static final String SAPUSERS_FILE_NAME = "SAPUsers";
	/**
	 * The default file holds encoded passwords; the _unencrypted file is used by loadAsClearText
	 * and saveAsClearText.
	 */
	private static final String SAPUSERS_FILE_PATH = WMSAP_DIR_CONFIG + SAPUSERS_FILE_NAME + ".xml";
	private static final String SAPUSERS_FILE_PATH_CT = WMSAP_DIR_CONFIG + SAPUSERS_FILE_NAME + "_unencrypted.xml";
	private static final String usersTag = "users";
	private static final int initialSize = 20;

	// ---( internal fields )----------------------------------------------

	private static boolean initialized = false;
	/**
	 * load replaces this whole Vector with the one decoded from the file, not just its contents.
	 */
	private static Vector<SAPUser> users = new Vector<SAPUser>(initialSize);

    /**
     * Codable to and from IData, which lets IDataXMLCoder write and read the list. In IData the
     * password is stored under the key userPassword.
     */
    public static final class SAPUser implements IDataCodable, Serializable {

		public static final long serialVersionUID = 420656509090L;

		// ---( internal fields )------------------------------------------

		String userAlias;
		String userName;
		String password;

		// ---( extra constructors )--------------------------------------

		public SAPUser() {
		};

		SAPUser(String ualias, String uname, String upass) {
			userAlias = ualias;
			userName = uname;
			password = upass;
		}

		// ---( getters & setters )----------------------------------------

		public String getAlias() {
			return userAlias;
		}

		public String getName() {
			return userName;
		}

		public String getPassword() {
			return password;
		}

		// ---( methods )--------------------------------------------------

		public final void setIData(IData iData) {
			// The key names must match those written by getIData, or a saved file loads back with
			// null fields.
			IDataPipelineCursor idc = new IDataPipelineCursor(iData.getCursor());
			userAlias = idc.getString("userAlias");
			userName = idc.getString("userName");
			password = idc.getString("userPassword");
		}

		public final IData getIData() {
			IData iData = SAPAdapterUtil.createIData();
			IDataCursor idc = iData.getCursor();
			idc.insertAfter("userAlias", userAlias);
			idc.insertAfter("userName", userName);
			idc.insertAfter("userPassword", password);

			return iData;
		}

		public String toString() {
			return "SAPUser: " + userAlias + " - " + userName + " - " + password;
		}
	}

    /**
     * Orders users by alias using String.compareTo, so the order is case-sensitive. It relies on
     * non-null aliases, which checkUser enforces before add.
     */
    static class UserComparator implements Comparator<SAPUser> {
		public int compare(SAPUser u1, SAPUser u2) {
			return u1.userAlias.compareTo(u2.userAlias);
		}
	}

	// ---( init methods )---------------------------------------------------

	public static synchronized void init() throws Exception {
		if (initialized)
			return;
		load();
		initialized = true;
	}

	public static boolean initialized() {
		return initialized;
	}

	// ---( access methods )-------------------------------------------------

	public static synchronized int size() {
		return (users.size());
	}

	/**
	 * Linear, exact and case-sensitive match. A null or empty alias returns -1 without scanning.
	 */
	private static synchronized int getIndexOfAlias(String alias) {
		if (alias == null || alias.length() == 0)
			return -1;
		int size = users.size();
		for (int i = 0; i < size; i++) {
			if (users.get(i).userAlias.equals(alias))
				return i;
		}
		return -1;
	}

	/**
	 * Rejects an empty alias, name or password with a logged message, then returns whether the
	 * alias already exists. add needs false here and put needs true.
	 */
	private static boolean checkUser(SAPUser user) throws Exception {
		if (user.userAlias == null || user.userAlias.length() == 0)
			throw new Exception(Log.getMessage(49, 101, user.userAlias));
		else if (user.userName == null || user.userName.length() == 0)
			throw new Exception(Log.getMessage(50, 101, user.userName));
		else if (user.password == null || user.password.length() == 0)
			throw new Exception(Log.getMessage(51, 101, user.password));
		else
			return (getIndexOfAlias(user.userAlias) >= 0);
	}

	// ---( load/save methods )----------------------------------------------

	public static void load() throws Exception {
		load(SAPUSERS_FILE_PATH, true);
	}

	public static void loadAsClearText() throws Exception {
		load(SAPUSERS_FILE_PATH_CT, false);
	}

	/**
	 * A missing file leaves the current list as it is and creates an empty one only when none
	 * exists. A file without a users entry resets the list to empty. Passwords are decoded in
	 * place on the loaded objects.
	 */
	public static synchronized void load(String fileName, boolean decrypt) throws Exception {
		if (!(new File(fileName)).exists()) {
			if (users == null)
				users = new Vector<SAPUser>(initialSize);
			return;
		}

		IDataXMLCoder xc = new IDataXMLCoder();

		try {
			IData userData = xc.readFromFile(new File(fileName));
			IDataCursor udc = userData.getCursor();
			if (udc.first(usersTag)) {
				users = (Vector<SAPUser>) udc.getValue();
				if (decrypt) {
					for (int i = 0; i < users.size(); i++) {
						SAPUser user = users.get(i);
						user.password = StringUtil.decString(user.password);
					}
				}
			} else {
				users = new Vector<SAPUser>(initialSize);
			}
		} catch (Exception e) {
			Log.log(45, 101, e.toString());
			throw e;
		}
	}

	public static void save() throws Exception {
		save(SAPUSERS_FILE_PATH, true);
	}

	public static void saveAsClearText() throws Exception {
		save(SAPUSERS_FILE_PATH_CT, false);
	}

	/**
	 * The list itself is placed into the IData, so the coder writes the SAPUser objects while
	 * their passwords briefly hold the encoded values.
	 */
	public static synchronized void save(String fileName, boolean encrypt) throws Exception {
		IDataXMLCoder xc = new IDataXMLCoder();

		try {
			IData data = IDataFactory.create();

			IDataCursor dc = data.getCursor();
			dc.insertAfter(usersTag, users);
			// The array is sized before encoding, so each index matches the user at the same
			// position.
			String[] clearPwd = new String[users.size()];

			// The restore loop runs in a finally block, so the in-memory passwords are restored
			// even if writeToFile throws.
			if (encrypt) {
				for (int i = 0; i < users.size(); i++) {
					SAPUser user = users.get(i);
					clearPwd[i] = user.password;
					user.password = StringUtil.encString(user.password);
				}
			}

			try {
				xc.writeToFile(new File(fileName), data);
			} finally {
				if (encrypt) {
					for (int i = 0; i < users.size(); i++) {
						SAPUser user = users.get(i);
						user.password = clearPwd[i];
					}
				}
			}

		} catch (Exception e) {
			Log.log(46, 101, e.toString());
			throw e;
		}
	}

	/**
	 * Returns a new array that callers can iterate without the lock, though its SAPUser objects
	 * are the ones in the list.
	 */
	public static synchronized SAPUser[] listEntries() {
		return (SAPUser[]) users.toArray(new SAPUser[users.size()]);
	}

	public static synchronized boolean exists(String userAlias) {
		return getIndexOfAlias(userAlias) >= 0;
	}

	public static synchronized SAPUser get(String userAlias) {
		int index = getIndexOfAlias(userAlias);
		if (index < 0)
			return null;
		return users.get(index);
	}

	/**
	 * Sorts after each addition to keep alias order, then saves. If the save throws, the list has
	 * already changed in memory.
	 */
	public static synchronized void add(String userAlias, String userName, String userPassword) throws Exception {
		SAPUser newUser = new SAPUser(userAlias, userName, userPassword);
		if (checkUser(newUser))
			throw new Exception(Log.getMessage(52, 101, userAlias));
		users.add(newUser);
		users.sort(new UserComparator());
		save();
	}

	/**
	 * Replaces the entry at the existing alias's index, so the sort order holds because the alias
	 * is unchanged.
	 */
	public static synchronized void put(String userAlias, String userName, String userPassword) throws Exception {
		SAPUser newUser = new SAPUser(userAlias, userName, userPassword);
		if (!checkUser(newUser))
			throw new Exception(Log.getMessage(53, 101, userAlias));
		users.set(getIndexOfAlias(userAlias), newUser);
		save();
	}

	/**
	 * An unknown alias throws with the same message code that put uses.
	 */
	public static synchronized void remove(String userAlias) throws Exception {
		int index = getIndexOfAlias(userAlias);
		if (index < 0)
			throw new Exception(Log.getMessage(53, 101, userAlias));
		users.remove(index);
		save();
	}

	// ---( public main )-----------------------------------------------------

	public static void main(String[] args) {
	}

}
