/*
 * Holds one shell command's exit code, captured output and error text, and the shell pair that ran
 * it.
 */
package com.torsalor.rootchecker;

public final class CommandResult {
    public final Integer exitCode;
    public final String stdout;
    public final String stderr;

    final ShellPair shell;

    CommandResult(ShellPair shell, Integer exitCode, String stdout, String stderr) {
        this.shell = shell;
        this.exitCode = exitCode;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    /**
     * A null exit code counts as failure.
     */
    public final boolean isSuccess() {
        return exitCode != null && exitCode == 0;
    }
}
