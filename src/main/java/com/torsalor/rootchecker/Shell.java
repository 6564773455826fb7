package com.torsalor.rootchecker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Shell {

    final ShellPair owner;
    private String command;

    public Shell(ShellPair owner, String command) {
        this.owner = owner;
        this.command = "sh";
        this.command = command;
    }

    /**
     * Returns null, not an empty string, when nothing is available at call time. Lines are joined
     * with "\n" with no trailing newline, and the stream is closed in both cases.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        final DataInputStream dataInputStream = new DataInputStream(inputStream);
        StringBuffer stringBuffer = null;
        if (dataInputStream.available() > 0) {
            stringBuffer = new StringBuffer(dataInputStream.readLine());
            while (dataInputStream.available() > 0) {
                stringBuffer.append("\n").append(dataInputStream.readLine());
            }
        }
        dataInputStream.close();
        return stringBuffer != null ? stringBuffer.toString() : null;
    }

    public final CommandResult execute(String command) throws IOException, InterruptedException {
        CommandResult commandResult = null;
        // The stored command ("sh" or "su") is the program launched. The method argument is the
        // text written to that program's input.
        java.lang.Process process = Runtime.getRuntime().exec(this.command);

        DataOutputStream dataOutputStream = new DataOutputStream(process
                .getOutputStream());
        // The "exec" prefix makes the shell replace itself with the command, so the process exit
        // code is the command's own exit code.
        String string = new StringBuilder().append("exec ").append(command)
                .append("\n").toString();
        dataOutputStream.writeBytes(string);
        dataOutputStream.flush();

        Integer exitValue = null;
        String stdout = null;
        String stderr = null;
        if (process != null) {
            exitValue = process.waitFor();
            stdout = readStream(process.getInputStream());
            stderr = readStream(process.getErrorStream());
        }
        commandResult = new CommandResult(owner, exitValue, stdout, stderr);

        return commandResult;
    }
}
