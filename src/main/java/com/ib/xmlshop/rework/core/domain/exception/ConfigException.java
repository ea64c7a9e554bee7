package com.ib.xmlshop.rework.core.domain.exception;

/**
 * Marks missing or wrong app configuration, such as an endpoint URL that is not set. Unlike the
 * other domain exceptions it wraps nothing and carries its own message.
 */
public class ConfigException extends DomainException {

    private final String message;

    public ConfigException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
