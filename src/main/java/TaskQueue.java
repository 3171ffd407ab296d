/*
 * Runs one daemon thread that takes fetch tasks off the pending vector oldest first and looks each
 * image up by its name and base. When the image is new, the thread fetches it and appends it to
 * devwin.images, then hands the resulting index to the task's target field on the event thread.
 * resume wakes the thread by notifying on the queue's own monitor, which is the one run waits on
 * while pending is empty. store appends to keys and devwin.images together under that monitor,
 * which is what lets find's key index serve as the image index.
 */
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Loads images from the server in the background into devwin.images, keyed by name and base, and
 * hands each one to whoever asked for it on the event thread. It runs its own thread rather than
 * extending Thread, whose final resume() it could not define.
 */
class TaskQueue implements Runnable
{
    /**
     * FetchTask objects waiting to be loaded; run removes them from the front while holding the
     * queue's monitor.
     */
    Vector pending = new Vector(20, 20);
    Random random = new Random();
    Frame frame = null;
    ButtonController owner = null;
    /**
     * One "name\nbase" key per stored image, in the same order that store appends images to
     * devwin.images.
     */
    Vector keys = new Vector(20, 20);

    void start()
    {
        Thread thread = new Thread(this, "TaskQueue");
        // As a daemon, the endless loop in run does not keep the JVM alive once the windows are
        // gone.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Index of the image into devwin.images, or -1.
     */
    synchronized int find(String name, String base)
    {
        // The newline separator keeps pairs apart: name "ab" with base "c" gives a different key
        // from name "a" with base "bc".
        return keys.indexOf(name + "\n" + base);
    }

    synchronized int store(String name, String base, Image image)
    {
        // Grows by copying into an array one longer and swapping the reference, so code still
        // holding the old array sees it unchanged. For example, a length of 3 gives a length of 4,
        // with the image at index 3 and 3 returned.
        Image[] images = new Image[devwin.images.length + 1];
        System.arraycopy(devwin.images, 0, images, 0, devwin.images.length);
        images[devwin.images.length] = image;
        devwin.images = images;
        keys.add(name + "\n" + base);
        return images.length - 1;
    }

    public synchronized void resume()
    {
        notifyAll();
    }

    Image fetchImage(URL url) throws Exception
    {
        Image image = ImageIO.read(url);
        if (image == null)
            throw new Exception("not an image: " + url);
        return image;
    }

    public void run()
    {
        while (true)
        {
            final FetchTask task;
            synchronized (this)
            {
                while (pending.isEmpty())
                {
                    try
                    {
                        // wait releases the monitor, so tasks can be added and resume called while
                        // this thread sleeps.
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt ends the thread for good; tasks still pending are never
                        // loaded.
                        return;
                    }
                }
                task = (FetchTask) pending.remove(0);
            }
            try
            {
                // The fetch runs outside the monitor, so other calls to find and store are not
                // held up by network I/O.
                int found = find(task.name, task.base);
                if (found == -1)
                    found = store(task.name, task.base, fetchImage(task.owner.commandUrl("LOADGIF:BMP=" + task.name + ":")));
                // A final copy is needed because the anonymous Runnable can only capture final
                // locals.
                final int index = found;
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        deliver(task, index);
                    }
                });
            }
            catch (Exception e)
            {
                // A failed load is only printed; deliver is not called, so the task's target field
                // keeps its previous value.
                System.out.println("Cannot load image " + task.name + ": " + e);
            }
        }
    }

    static void deliver(FetchTask task, int index)
    {
        // Only kinds 0, 1, 2, 3 and 7 set a field; any other kind sets nothing but still reaches
        // the overlay refresh below.
        switch (task.kind)
        {
            case 0: task.view.textureId = index; break;
            case 1: task.overlay.imageIndex = index; break;
            case 2: task.item.image = index; task.item.imageReady = true; break;
            case 3: task.item.imageIds[task.index] = index; break;
            case 7: task.node.imageIndex = index; task.node.refresh(); break;
        }
        // The overlay is refreshed whenever the task carries one, whatever its kind.
        if (task.overlay != null)
            task.overlay.refresh();
    }
}
