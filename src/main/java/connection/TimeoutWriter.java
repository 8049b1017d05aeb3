package connection;

/**
 * Sends a command again when no reply came within the timeout: it waits timeoutMs and then writes
 * the command, unless it is interrupted first (the caller interrupts it once the reply is read).
 */
public class TimeoutWriter implements Runnable {
    private final byte[] command;
    private final int timeoutMs;

    public TimeoutWriter(byte[] command, int timeoutMs) {
        this.command = command;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            return;
        }
        OutputSink.create().write(command, false);
    }
}
