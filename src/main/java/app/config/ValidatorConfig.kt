/*
 * Holds optional validation limits, disallowed character sets, reserved names and a string
 * provider. A config can only be made through the nested ConfigBuilder, because the constructor is
 * private. Callers start from defaultBuilder or a fresh builder, chain setters, optionally call
 * copyFrom with an existing config, and then call build. The blocked key set is the one value that
 * can change after construction: build assigns it once from the builder, and updateBlockedKeys
 * later replaces it on the same instance.
 */
package app.config

/**
 * Every limit is nullable, and a null means the builder never set that value.
 */
class ValidatorConfig private constructor(
    val maxKeyLength: Int?,
    val maxValueLength: Int?,
    val maxEventNameLength: Int?,
    val maxPropertyCount: Int?,
    val maxKeyCount: Int?,
    val maxArrayLength: Int?,
    val maxPropertyNameLength: Int?,
    val disallowedKeyChars: Set<Char>?,
    val disallowedValueChars: Set<Char>?,
    val maxStringLength: Int?,
    val disallowedNameChars: Set<Char>?,
    val restrictedNames: Set<String>?,
    val restrictedFields: Set<String>?,
    val maxObjectDepth: Int?,
    val provider: (() -> String?)?
) {
    /**
     * Kept outside the constructor so it can be replaced after build; the private setter leaves
     * updateBlockedKeys as the only outside way to change it.
     */
    var blockedKeys: Set<String>? = null
        private set

    /**
     * Swaps in the whole set, null included, without merging it with the previous value.
     */
    fun updateBlockedKeys(blockedKeys: Set<String>?) {
        this.blockedKeys = blockedKeys
    }

    /**
     * Collects values in mutable nullable fields; each setter returns the builder itself through
     * apply, so calls chain, and calling a setter again overwrites the earlier value.
     */
    class ConfigBuilder {
        private var maxKeyLength: Int? = null
        private var maxValueLength: Int? = null
        private var maxEventNameLength: Int? = null
        private var maxPropertyCount: Int? = null
        private var maxKeyCount: Int? = null
        private var maxArrayLength: Int? = null
        private var maxPropertyNameLength: Int? = null
        private var disallowedKeyChars: Set<Char>? = null
        private var disallowedValueChars: Set<Char>? = null
        private var maxStringLength: Int? = null
        private var disallowedNameChars: Set<Char>? = null
        private var restrictedNames: Set<String>? = null
        private var restrictedFields: Set<String>? = null
        private var maxObjectDepth: Int? = null
        /**
         * Has no setter of its own, so only copyFrom fills it.
         */
        private var blockedKeys: Set<String>? = null
        private var provider: (() -> String?)? = null

        fun setMaxKeyLength(value: Int) = apply { maxKeyLength = value }
        fun setMaxValueLength(value: Int) = apply { maxValueLength = value }
        fun setMaxEventNameLength(value: Int) = apply { maxEventNameLength = value }
        fun setMaxPropertyCount(value: Int) = apply { maxPropertyCount = value }
        fun setMaxKeyCount(value: Int) = apply { maxKeyCount = value }
        fun setMaxArrayLength(value: Int) = apply { maxArrayLength = value }
        fun setMaxPropertyNameLength(value: Int) = apply { maxPropertyNameLength = value }
        fun setDisallowedKeyChars(charsNotAllowed: Set<Char>) = apply { disallowedKeyChars = charsNotAllowed }
        fun setDisallowedValueChars(charsNotAllowed: Set<Char>) = apply { disallowedValueChars = charsNotAllowed }
        fun setMaxStringLength(value: Int) = apply { maxStringLength = value }
        fun setDisallowedNameChars(charsNotAllowed: Set<Char>) = apply { disallowedNameChars = charsNotAllowed }
        fun setRestrictedNames(restrictedNames: Set<String>) = apply { this.restrictedNames = restrictedNames }
        fun setRestrictedFields(restrictedFields: Set<String>) = apply { this.restrictedFields = restrictedFields }
        fun setMaxObjectDepth(value: Int) = apply { maxObjectDepth = value }
        fun setProvider(provider: () -> String?) = apply { this.provider = provider }

        /**
         * Overwrites every builder field, blockedKeys and provider included, with the source
         * config's values. The sets and the lambda are assigned by reference, so the new config
         * shares them with the source, and setters called afterwards still override them.
         */
        fun copyFrom(config: ValidatorConfig) = apply {
            maxKeyLength = config.maxKeyLength
            maxValueLength = config.maxValueLength
            maxEventNameLength = config.maxEventNameLength
            maxPropertyCount = config.maxPropertyCount
            maxKeyCount = config.maxKeyCount
            maxArrayLength = config.maxArrayLength
            maxPropertyNameLength = config.maxPropertyNameLength
            disallowedKeyChars = config.disallowedKeyChars
            disallowedValueChars = config.disallowedValueChars
            maxStringLength = config.maxStringLength
            disallowedNameChars = config.disallowedNameChars
            restrictedNames = config.restrictedNames
            restrictedFields = config.restrictedFields
            maxObjectDepth = config.maxObjectDepth
            blockedKeys = config.blockedKeys
            provider = config.provider
        }

        /**
         * Each call creates a new config. A null provider becomes a lambda that returns null, so a
         * built config's provider is never null; blockedKeys is assigned through apply because the
         * constructor does not take it.
         */
        fun build(): ValidatorConfig {
            return ValidatorConfig(
                maxKeyLength = maxKeyLength,
                maxValueLength = maxValueLength,
                maxEventNameLength = maxEventNameLength,
                maxPropertyCount = maxPropertyCount,
                maxKeyCount = maxKeyCount,
                maxArrayLength = maxArrayLength,
                maxPropertyNameLength = maxPropertyNameLength,
                disallowedKeyChars = disallowedKeyChars,
                disallowedValueChars = disallowedValueChars,
                maxStringLength = maxStringLength,
                disallowedNameChars = disallowedNameChars,
                restrictedNames = restrictedNames,
                restrictedFields = restrictedFields,
                maxObjectDepth = maxObjectDepth,
                provider = provider ?: { null }
            ).apply { this.blockedKeys = this@ConfigBuilder.blockedKeys }
        }
    }

    companion object {
        /**
         * Exposed to Java as a static field, whereas reservedProfileFields is reached through the
         * companion's getter.
         */
        @JvmField
        val reservedEventNames = setOf(
            "Stayed",
            "Notification Clicked",
            "Notification Viewed",
            "UTM Visited",
            "Notification Sent",
            "App Launched",
            "wzrk_d",
            "App Uninstalled",
            "Notification Bounced",
            "Geocluster Entered",
            "Geocluster Exited",
            "SCOutgoing",
            "SCIncoming",
            "SCEnd",
            "SCCampaignOptOut"
        )

        val reservedProfileFields = setOf(
            "name",
            "email",
            "education",
            "married",
            "dob",
            "gender",
            "phone",
            "age",
            "fbid",
            "gpid",
            "birthday",
            "identity"
        )

        /**
         * Returns the builder rather than a config so callers can override defaults before build;
         * blockedKeys is left null here.
         */
        internal fun defaultBuilder(provider: (() -> String?)? = null): ConfigBuilder {
            return ConfigBuilder()
                .setMaxKeyLength(120)
                .setMaxValueLength(512)
                .setMaxEventNameLength(3)
                .setMaxPropertyCount(5)
                .setMaxKeyCount(5)
                .setMaxArrayLength(100)
                .setMaxPropertyNameLength(100)
                .setMaxObjectDepth(50)
                .setDisallowedKeyChars(setOf(':', '$', '\'', '"', '\\'))
                .setDisallowedValueChars(setOf('\'', '"', '\\'))
                .setMaxStringLength(512)
                .setDisallowedNameChars(setOf('.', ':', '$', '\'', '"', '\\'))
                .setRestrictedNames(reservedEventNames)
                .setRestrictedFields(reservedProfileFields)
                .apply {
                    // Only a non-null provider is set, so passing none leaves the builder's field
                    // null and build substitutes the null-returning lambda.
                    provider?.let { setProvider(it) }
                }
        }
    }
}
