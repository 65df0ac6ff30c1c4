/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.cysavia.rg;

public abstract class RgCallback {
}
