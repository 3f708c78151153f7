/*
 * Checked exception that keeps the Position being built when a value was rejected.
 */
package com.minobex.document.model;

public final class PositionException extends Exception
{
    final Position position;
    
    PositionException(Position position, String message)
    {
        super(message);
        this.position = position;
    }
}
