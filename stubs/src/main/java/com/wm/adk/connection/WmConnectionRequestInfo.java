// Stand-in for the host server's adapter runtime: request info that selects pooled connections, written for this project's callers; not the original.
package com.wm.adk.connection;

import javax.resource.spi.ConnectionRequestInfo;

public abstract class WmConnectionRequestInfo implements ConnectionRequestInfo {
}
