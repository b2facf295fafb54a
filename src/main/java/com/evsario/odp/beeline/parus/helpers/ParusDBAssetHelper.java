/*
 * Declares an empty class with no fields or methods.
 */
package com.evsario.odp.beeline.parus.helpers;

public class ParusDBAssetHelper
{
}
