package com.torsalor.rootchecker;

public final class ShellPair {

    public Shell shShell;
    public Shell suShell;

    /**
     * Each pair owns one plain "sh" shell and one "su" shell, and both refer back to this pair.
     */
    public ShellPair() {
        shShell = new Shell(ShellPair.this, "sh");
        suShell = new Shell(ShellPair.this, "su");
    }
}
