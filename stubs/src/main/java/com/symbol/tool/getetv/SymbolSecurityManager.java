/*
 * Stand-in for the host framework's token maker (com.symbol.tool.getetv), part of its sign-in
 * mechanism, which can't be had. The token is a SHA-256 digest of the key it is given; the key is
 * never decoded.
 */
package com.symbol.tool.getetv;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SymbolSecurityManager {

    /** @return the token the host checks at registration, computed from key */
    public String getETV(String key) {
        try {
            StringBuilder token = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02X", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
