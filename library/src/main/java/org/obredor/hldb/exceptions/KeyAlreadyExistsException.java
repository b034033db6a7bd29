/*
 * Checked exception that carries only a message, passed to Exception.
 */
package org.obredor.hldb.exceptions;

public class KeyAlreadyExistsException extends Exception {
	public KeyAlreadyExistsException(String message) {
		super(message);
	}
}
