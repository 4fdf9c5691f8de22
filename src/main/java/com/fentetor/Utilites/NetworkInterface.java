/*
 * Callback receiving one response line, null on failure, plus the caller's tag.
 */
package com.fentetor.Utilites;

public interface NetworkInterface {
    public void result(final String result, final int status);
}
