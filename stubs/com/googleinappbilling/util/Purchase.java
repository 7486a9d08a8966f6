package com.googleinappbilling.util;

/**
 * Part of the stand-in for the legacy in-app billing helper (see IabHelper): a purchase as the helper reports it. The helper stand-in never reports one.
 */
public class Purchase {
}
