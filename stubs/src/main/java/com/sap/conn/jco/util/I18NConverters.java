// Replacement of the connector library's I18NConverters, written for this project's callers.
package com.sap.conn.jco.util;

import com.sap.i18n.cp.ConvertCToX;
import com.sap.i18n.cp.ConvertXToC;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public final class I18NConverters {
    public static ConvertCToX getConvertCToX(String encoding) {
        Charset cs = Charset.forName(encoding);
        return (c, off, len) -> {
            ByteBuffer b = cs.encode(CharBuffer.wrap(c, off, len));
            byte[] r = new byte[b.remaining()];
            b.get(r);
            return r;
        };
    }

    public static ConvertXToC getConvertXToC(String encoding) {
        Charset cs = Charset.forName(encoding);
        return (b, off, len) -> {
            try {
                CharBuffer c = cs.newDecoder().onMalformedInput(CodingErrorAction.IGNORE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE).decode(ByteBuffer.wrap(b, off, len));
                char[] r = new char[c.remaining()];
                c.get(r);
                return r;
            } catch (CharacterCodingException e) {
                throw new IllegalArgumentException(e);
            }
        };
    }
}
