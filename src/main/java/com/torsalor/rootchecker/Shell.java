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
        this.command = command;
    }

    /**
     * Reads until the process closes the stream. Returns null, not an empty string, when there was
     * no output. Lines are joined with "\n" with no trailing newline, and the stream is closed in
     * both cases.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        final DataInputStream dataInputStream = new DataInputStream(inputStream);
        StringBuffer stringBuffer = null;
        String line = dataInputStream.readLine();
        if (line != null) {
            stringBuffer = new StringBuffer(line);
            while ((line = dataInputStream.readLine()) != null) {
                stringBuffer.append("\n").append(line);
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
        // Closing sends end of input, so a command that reads its input does not wait for more.
        dataOutputStream.close();

        Integer exitValue = null;
        String stdout = null;
        String stderr = null;
        if (process != null) {
            // The output is read on its own thread while this one waits, so a command with more
            // output than the pipe holds can finish writing it, and an interrupt still ends the wait.
            final java.lang.Process running = process;
            final Object[] output = new Object[3];
            Thread reader = new Thread() {
                @Override
                public void run() {
                    try {
                        output[0] = readStream(running.getInputStream());
                        output[1] = readStream(running.getErrorStream());
                    } catch (IOException e) {
                        output[2] = e;
                    }
                }
            };
            reader.start();
            exitValue = process.waitFor();
            reader.join();
            if (output[2] != null) {
                throw (IOException) output[2];
            }
            stdout = (String) output[0];
            stderr = (String) output[1];
        }
        commandResult = new CommandResult(owner, exitValue, stdout, stderr);

        return commandResult;
    }
}
