package com.wm.adapter.sap.mime;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentHandlerFactory;

/**
 * Factory that gives the server a new BAPI content handler for each request.
 */
public class HandlerFactory_BAPI extends ContentHandlerFactory {


  /**
   * Default constructor for HandlerFactory_BAPI.
   */
  public HandlerFactory_BAPI() {
    super();
  }

  /**
   * Create a new instance of ContentHandler_BAPI.
   * @return an instance of ContentHandler_BAPI.
   */
  public ContentHandler create() {
    // A fresh instance each time, because the handler keeps per-request state.
    return new ContentHandler_BAPI();
  }
}
