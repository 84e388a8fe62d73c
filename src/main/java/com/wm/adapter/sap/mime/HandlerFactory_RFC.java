/*
 * Creates a new ContentHandler_RFC on each create() call, giving every request its own coder.
 */
package com.wm.adapter.sap.mime;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentHandlerFactory;

public class HandlerFactory_RFC extends ContentHandlerFactory {


   public HandlerFactory_RFC() {
      super();
   }


   public ContentHandler create() {
      return new ContentHandler_RFC();
   }
}
