package com.talvarex.evrorex.models

/**
 * The default on dummy lets Fact() be built with no arguments.
 */
data class Fact(val dummy: String = "")
