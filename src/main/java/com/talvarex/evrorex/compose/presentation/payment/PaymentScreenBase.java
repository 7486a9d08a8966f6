/*
 * Abstract class with no fields or methods; it exists only as a type.
 */
package com.talvarex.evrorex.compose.presentation.payment;

public abstract class PaymentScreenBase {
}
