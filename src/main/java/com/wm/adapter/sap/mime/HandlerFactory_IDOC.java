/*
 * Creates a new ContentHandler_IDOC on each create() call, so handler state is never shared.
 */
package com.wm.adapter.sap.mime;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentHandlerFactory;

public class HandlerFactory_IDOC extends ContentHandlerFactory {


   public HandlerFactory_IDOC() {
      super();
   }


   public ContentHandler create() {
      return new ContentHandler_IDOC();
   }
}
