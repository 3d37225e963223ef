/*
 * Runs a shell command string through sh -c, optionally in a given working directory and with
 * extra environment variables, and returns its output lines in a map under "message" (stdout) and
 * "error" (stderr). It reads stdout to end of stream, then reads stderr back from a temporary file
 * and deletes that file, and only then waits for the process to end. The exit code is not
 * reported. getMessageResult runs the command the same way but returns only the stdout lines.
 */
package com.obroro.update.api.util;

import com.obroro.update.api.entity.JCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCommandUtil {

    public static final String COMMAND_MESSAGE_RESULT = "message";
    public static final String COMMAND_ERROR_RESULT = "error";

    /**
     * The child gets the inherited environment unchanged.
     */
    public static Map<String, List<String>> executeCommand(JCommand jCommand) throws IOException, InterruptedException {
        return executeCommand(null, jCommand);
    }

    public static Map<String, List<String>> executeCommand(Map<String, String> envs, JCommand jCommand) throws IOException, InterruptedException {
        // The whole string is interpreted by the shell, so pipes, redirects and quoting inside it
        // take effect.
        var processBuilder = new ProcessBuilder("sh", "-c", jCommand.getCommand());

        // A null or empty directory leaves the child in the current working directory.
        if(jCommand.getDirectory() != null && !jCommand.getDirectory().isEmpty()){
            processBuilder.directory(new File(jCommand.getDirectory()));
        }

        if(envs != null && !envs.isEmpty()){
            // putAll adds to or overrides entries of the inherited environment rather than
            // replacing it.
            processBuilder.environment().putAll(envs);
        }

        // stderr goes to a file rather than a pipe, so a child that writes much to it while stdout
        // is read below never blocks on a full pipe.
        File errorFile = File.createTempFile("command", ".err");
        processBuilder.redirectError(errorFile);

        Process process = processBuilder.start();

        List<String> message = new ArrayList<>();
        try (BufferedReader messageReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = messageReader.readLine();

            while (line != null) {
                message.add(line);
                line = messageReader.readLine();
            }
        }

        List<String> error = new ArrayList<>();
        // stderr is read only after stdout reaches end of stream.
        try (BufferedReader errorReader = new BufferedReader(new FileReader(errorFile))) {
            String line = errorReader.readLine();

            while (line != null) {
                error.add(line);
                line = errorReader.readLine();
            }
        } finally {
            errorFile.delete();
        }

        process.waitFor();
        process.destroy();

        Map<String, List<String>> result = new HashMap<>();
        result.put(COMMAND_MESSAGE_RESULT, message);
        result.put(COMMAND_ERROR_RESULT, error);

        return result;
    }

    public static List<String> getMessageResult(JCommand jCommand) throws IOException, InterruptedException{
        List<String> commandMessageResult = new ArrayList<>();
        Map<String, List<String>> commandResult = executeCommand(jCommand);

        // executeCommand always stores the message list, so this branch is always taken.
        if(commandResult.get(COMMAND_MESSAGE_RESULT) != null){
            commandMessageResult = commandResult.get(COMMAND_MESSAGE_RESULT);
        }

        return commandMessageResult;
    }

}
