/*
 * Declares a final class with no fields or methods.
 */
package com.torsalor.rootchecker.rootchecks;

public final class EmptyHolder {
}
