package com.talvarex.evrorex.jncrypt;

/**
 * Custom exception class to signal there is a problem with encrypting or decrypting.
 * 
 */
public class CryptorException extends Exception 
{
	/**
	 * Checked exception, so code that throws it must catch or declare it. The serial form is fixed
	 * at version 1.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public CryptorException() 
	{
		super();
	}

	/**
	 * Overloaded Constructor
	 */
	public CryptorException(String message) 
	{
		super(message);
	}

	/**
	 * Overloaded Constructor
	 */
	public CryptorException(Throwable throwable) 
	{
		super(throwable);
	}

	/**
	 * Overloaded Constructor
	 */
	public CryptorException(String message, Throwable throwable) 
	{
		super(message, throwable);
	}
}
