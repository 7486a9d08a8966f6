package com.talvarex.evrorex.jncrypt;

/**
 * Custom exception class to signal a bad HMAC.
 * 
 */
public class InvalidHMACException extends CryptorException 
{
	/**
	 * Subclass of CryptorException, so catching that type also catches a bad HMAC. Catch this one
	 * first to tell the two apart.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public InvalidHMACException() 
	{
		super();
	}

	/**
	 * Overloaded Constructor
	 */
	public InvalidHMACException(String message) 
	{
		super(message);
	}

	/**
	 * Overloaded Constructor
	 */
	public InvalidHMACException(Throwable throwable) 
	{
		super(throwable);
	}

	/**
	 * Overloaded Constructor
	 */
	public InvalidHMACException(String message, Throwable throwable)
	{
		super(message, throwable);
	}
}
