package app.util;

import android.os.Messenger;

/**
 * A task shown by the progress service: its title, the task it controls and the client that
 * displays it (replyTo, clientBound).
 */
public final class ProgressTask {
    public String title;
    public BackgroundTask controller;
    public Messenger replyTo;
    public boolean clientBound;
}
