/*
 * Empty abstract type; any subclass supplies all state and behaviour itself.
 */
package com.talvarex.evrorex.compose.presentation.payment;

public abstract class PaymentStateBase {
}
