/*
 * Runs one command in a fresh su or sh shell from ShellPair and returns a single part of the
 * result as a string.
 */
package com.torsalor.rootchecker;

import java.io.IOException;

public final class RootShell {
	/**
	 * Any shellType other than "su" uses sh. resultType selects stdout, stderr or the exit code as
	 * text, and any other value yields an empty string. A failed su run returns a fixed message,
	 * while a failed sh run returns its stderr.
	 */
	public static String runCommand(String shellType, String resultType,
			String command) throws IOException, InterruptedException {
		String result = "";
		if ("su".equals(shellType)) {
			CommandResult commandResult = new ShellPair().suShell.execute(command);
			if (commandResult.isSuccess()) {
				if ("stdout".equals(resultType)) {
					result = commandResult.stdout;
				}

				if ("stderr".equals(resultType)) {
					result = commandResult.stderr;
				}

				if ("exit".equals(resultType)) {
					result = Integer.toString(commandResult.exitCode);
				}
			} else {
				result = "Error with su shell";
			}
		} else {

			CommandResult commandResult = new ShellPair().shShell.execute(command);
			if (!(commandResult.isSuccess())) {
				result = commandResult.stderr;
			} else {
				if ("stdout".equals(resultType)) {
					result = commandResult.stdout;
				}
				if ("stderr".equals(resultType)) {
					result = commandResult.stderr;
				}
				if ("exit".equals(resultType)) {
					result = Integer.toString(commandResult.exitCode);
				}
			}
		}
		return result;
	}
}
