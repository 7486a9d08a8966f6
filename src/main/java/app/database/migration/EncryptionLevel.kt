package app.database.migration

/**
 * Represents the level of encryption/hashing to use.
 *
 * - NONE (0): No encryption or hashing.
 * - MEDIUM (1): Intermediate level.
 * - FULL_DATA (2): Encrypt all data.
 */
enum class EncryptionLevel(private val value: Int) {
    /**
     * shouldEncrypt() treats every value above 0 as encrypting, so NONE must stay the only level
     * at 0 or below, and each value must be unique.
     */
    NONE(0),
    MEDIUM(1),
    FULL_DATA(2);

    /**
     * Get the integer value of this encryption level.
     *
     * @return The integer representation of this encryption level.
     */
    fun intValue(): Int = value

    /**
     * Check if this encryption level requires encryption/hashing.
     *
     * @return True if encryption/hashing should be applied, false otherwise.
     */
    fun shouldEncrypt(): Boolean = value > 0

    /**
     * Companion object providing value-based lookup functionality.
     */
    companion object {
        /**
         * Factory method to create an EncryptionLevel from an integer value.
         *
         * @param value The integer value of the encryption level.
         * @return The corresponding EncryptionLevel, or NONE if not found.
         */
        @JvmStatic
        fun fromInt(value: Int): EncryptionLevel = findByValue(value)

        /**
         * Factory method to create an EncryptionLevel from an integer value.
         *
         * @param value The integer value of the encryption level.
         * @return The corresponding EncryptionLevel, or NONE if not found.
         */
        fun findByValue(value: Int): EncryptionLevel {
            // Scans entries in declaration order and returns the first level whose value matches.
            entries.forEach { level ->
                if (level.value == value) {
                    return level
                }
            }
            // Any unmatched value, such as 7 or -1, falls back to NONE, so shouldEncrypt() is
            // false for it.
            return NONE
        }
    }
}
