package com.wm.pkg.sap.idoc;

import com.wm.adapter.sap.mapping.UserExitService;

/**
 * The older name of a routing exit entry, as found in older cbr.cnf files.
 * UserExitServiceManager replaces each one read by a UserExitService.
 */
public class RoutingService extends UserExitService {

    /**
     * The no-argument form lets the IData coder create it when reading.
     */
    public RoutingService() {
    }
}
