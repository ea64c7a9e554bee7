/*
 * DomainException subtype that only wraps the given exception, so callers can catch this case on
 * its own.
 */
package com.ib.xmlshop.rework.core.domain.exception;

public class DownloadException extends DomainException {
    public DownloadException(Exception exception) {
        super(exception);
    }
}
