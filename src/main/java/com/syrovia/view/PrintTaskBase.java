/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package com.syrovia.view;

public abstract class PrintTaskBase {
}
