/*
 * Abstract class with no members; it cannot be instantiated directly.
 */
package com.evsario.odp.beeline.parus.models;

public abstract class ModelBase {

}
