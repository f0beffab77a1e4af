/*
 * Checked throwable that carries the nonzero return code of a failed booking lookup.
 */
package com.QuareZa.ServiceClient;

public class BookingException extends Throwable
{
    public int _errorCode;

    public BookingException(int errorCode)
    {
        _errorCode = errorCode;
    }
}
