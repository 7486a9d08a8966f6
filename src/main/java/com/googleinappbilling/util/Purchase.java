package com.googleinappbilling.util;

/**
 * A purchase as the in-app billing helper reports it. The helper stand-in never reports one.
 */
public class Purchase {
}
