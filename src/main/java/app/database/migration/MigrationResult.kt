package app.database.migration

/**
 * Represents the result of a data migration operation.
 *
 * @property data The resulting data string.
 * @property migrationSuccessful Indicates whether the migration was performed successfully.
 */
data class MigrationResult(
    val data: String?,
    val migrationSuccessful: Boolean
) {
    /**
     * Naming the companion makes Java callers write MigrationResult.Factory.createFailure.
     */
    companion object Factory {
        /**
         * Create an unsuccessful migration result carrying the given data.
         *
         * @param plainText The data to carry in the result.
         * @return A MigrationResult indicating failure with the given data.
         */
        fun createFailure(plainText: String?): MigrationResult {
            // The given data, null included, is returned unchanged alongside the failure flag.
            return MigrationResult(plainText, false)
        }
    }
}
