/*
 * Hands out named message channels, creating each one on first request and reusing it afterwards.
 * Every channel shares the registry's single queue and takes whatever daemon flag is set when it
 * is created.
 */
package app.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class ChannelRegistry implements ChannelProvider {
    public final ConcurrentHashMap<String, QueuedChannel> channels;
    public volatile boolean daemon;
    public final LinkedBlockingQueue queue;

    public ChannelRegistry() {
        daemon = false;
        channels = new ConcurrentHashMap<>();
        queue = new LinkedBlockingQueue<>();
    }

    /**
     * Synchronized so that two callers asking for the same new name cannot each create and store a
     * channel.
     */
    @Override
    public final synchronized MessageChannel getChannel(String name) {
        QueuedChannel messageChannel = channels.get(name);

        if (messageChannel == null) {
            messageChannel = new QueuedChannel(name, queue, daemon);
            channels.put(name, messageChannel);
        }

        return messageChannel;
    }
}
