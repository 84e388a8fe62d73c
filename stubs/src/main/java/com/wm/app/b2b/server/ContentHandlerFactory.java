// Stand-in for the host server's content handler factory, written for this project's callers; not the original.
package com.wm.app.b2b.server;

public abstract class ContentHandlerFactory {
    public abstract ContentHandler create();
}
