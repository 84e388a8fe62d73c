/*
 * Adapts a JCo server runnable so it can run as a ServerThread, while getContext still returns the
 * JCoServerContext of the wrapped runnable.
 */
package com.wm.adapter.sap.listener;

import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerRunnable;
import com.wm.app.b2b.server.ServerThread;

public class ListenerThread extends ServerThread implements JCoServerRunnable {

	private JCoServerRunnable _jcoServerRunnable;

	public ListenerThread(JCoServerRunnable thread) {
		super(thread);

		_jcoServerRunnable = thread;
	}

	public JCoServerContext getContext() {
		return _jcoServerRunnable.getContext();
	}
}
