/*
 * Declares a model class that has no fields or methods of its own.
 */
package com.evsario.odp.beeline.parus.models;

public class PaymentTemplate {
}
