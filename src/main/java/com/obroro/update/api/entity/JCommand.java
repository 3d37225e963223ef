/*
 * Holds a shell command line for running. No constructor or setter here fills directory, so
 * getDirectory returns null.
 */
package com.obroro.update.api.entity;

public class JCommand {

    private String command;

    private String directory;

    public JCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public String getDirectory() {
        return directory;
    }
}
