import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: the stand-in server on a free port over a temporary folder, and sheets that talk
 * to it.
 */
class Fixture
{
    static File dir;
    static HttpServer server;

    static synchronized void start() throws Exception
    {
        if (server != null)
            return;
        dir = Files.createTempDirectory("standin").toFile();
        server = StandInServer.start(0, dir);
        devwin.taskQueue = new TaskQueue();
        devwin.taskQueue.start();
    }

    static ButtonController sheet() throws Exception
    {
        start();
        ButtonController c = new ButtonController(new devwin(), "localhost", server.getAddress().getPort());
        if (devwin.mainWindow == null)
            devwin.mainWindow = c;
        return c;
    }

    /** Writes <dir>/<word>.txt, the reply to a command of that word. */
    static void reply(String word, String... lines) throws Exception
    {
        Files.write(new File(dir, word + ".txt").toPath(), (String.join("\n", lines) + "\n").getBytes("UTF-8"));
    }

    static void copy(String name) throws Exception
    {
        Files.copy(new File("stubs/example", name).toPath(), new File(dir, name).toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    static void onEdt(Runnable r) throws Exception
    {
        EventQueue.invokeAndWait(r);
    }

    /** Executes the lines in order on the event thread. */
    static void execute(final ButtonController c, final String... lines) throws Exception
    {
        onEdt(() -> {
            for (String line : lines)
                c.execute(line);
        });
    }

    /** The last command the stand-in got, waiting up to two seconds for one matching prefix. */
    static String lastCommand(String prefix) throws Exception
    {
        for (int i = 0; i < 40; i++)
        {
            synchronized (StandInServer.received)
            {
                for (int j = StandInServer.received.size() - 1; j >= 0; j--)
                    if (StandInServer.received.get(j).startsWith(prefix))
                        return StandInServer.received.get(j);
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits for queued image loads to be handed on. */
    static void settle() throws Exception
    {
        for (int i = 0; i < 60 && !devwin.taskQueue.pending.isEmpty(); i++)
            Thread.sleep(50);
        Thread.sleep(300);
        onEdt(() -> {});
    }

    static String tab(Object... fields)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < fields.length; i++)
            s.append(i == 0 ? "" : "\t").append(fields[i]);
        return s.toString();
    }
}
