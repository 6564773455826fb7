/*
 * Creates an sh shell and an su shell, both owned by this pair.
 */
package com.torsalor.rootchecker;

public final class ShellPair {

    public Shell shShell;
    public Shell suShell;

    public ShellPair() {
        shShell = new Shell(this, "sh");
        suShell = new Shell(this, "su");
    }
}
