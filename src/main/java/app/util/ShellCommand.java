package app.util;

import lib3c.lib3c_root;

/**
 * Shell commands run as root (plain shell without root) on their own thread; execute waits for
 * them at most the given time.
 */
public final class ShellCommand {
    public final String commands;

    public ShellCommand(String commands) {
        this.commands = commands;
    }

    public void execute(int timeoutMs) {
        Thread thread = new Thread(() -> lib3c_root.runCommand(commands, true));
        thread.start();
        try {
            thread.join(timeoutMs);
        } catch (InterruptedException e) {
            // stop waiting
        }
    }
}
