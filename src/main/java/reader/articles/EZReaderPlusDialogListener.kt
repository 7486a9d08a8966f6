package reader.articles

/**
 * Implemented by the reader that hosts the EZ-read info dialog; told when the user chooses to
 * continue to EZ read.
 */
interface EZReaderPlusDialogListener {

    fun onContinueToEzRead()
}
