/*
 * Empty abstract class with no members, so it cannot be instantiated directly.
 */
package com.talvarex.evrorex.compose.presentation.payment;

public abstract class PaymentEventBase {
}
