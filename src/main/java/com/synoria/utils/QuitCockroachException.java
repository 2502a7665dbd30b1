/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package com.synoria.utils;

final class QuitCockroachException extends RuntimeException {
    public QuitCockroachException(String message) {
        super(message);
    }
}
