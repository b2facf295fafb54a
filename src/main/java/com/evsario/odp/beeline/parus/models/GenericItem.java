/*
 * Empty class with no fields or methods of its own.
 */
package com.evsario.odp.beeline.parus.models;

public class GenericItem {
}
