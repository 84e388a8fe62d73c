// Replacement of the host server's data coder library (InvalidDatatypeException), written for this project's callers; not the original.
package com.wm.util.coder;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class InvalidDatatypeException extends RuntimeException {
    public InvalidDatatypeException(String msg) {
        super(msg);
    }

    public InvalidDatatypeException(Class<?> bundle, String key, String arg0, String arg1) {
        super(MessageFormat.format(ResourceBundle.getBundle(bundle.getName()).getString(key), arg0, arg1));
    }
}
