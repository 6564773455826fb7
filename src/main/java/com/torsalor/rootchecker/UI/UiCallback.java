/*
 * Declares an interface with no members to implement.
 */
package com.torsalor.rootchecker.UI;

public interface UiCallback {
}
