/*
 * Checks the web panel against the client's own server: where pages are loaded from, how link
 * clicks are reported and how URLs are formed. setUp records the server port and copies the two
 * pages. Each test builds a panel over text part 40 through web, then drives it with activate or
 * navigate. tearDown resets the static Settings.secure flag, because one test turns it on and the
 * flag would otherwise carry into later tests.
 */
import static org.junit.Assert.*;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WebTest
{
    ButtonController c;
    int port;

    @Before
    public void setUp() throws Exception
    {
        c = Fixture.sheet();
        port = c.server.port;
        Fixture.copy("page.html");
        Fixture.copy("page2.html");
    }

    @After
    public void tearDown()
    {
        Settings.secure = false;
    }

    WebPanel web(String name) throws Exception
    {
        Fixture.execute(c, Fixture.tab("text", 40, 0, 0, 300, 200, ""), Fixture.tab("web", 40, name));
        return (WebPanel) c.parts.get(40);
    }

    void activate(WebPanel web, String url) throws Exception
    {
        Fixture.onEdt(() -> {
            try
            {
                // fireHyperlinkUpdate is called on the event thread, and the lambda cannot throw a
                // checked exception, so a bad URL comes back wrapped.
                web.fireHyperlinkUpdate(new HyperlinkEvent(web, HyperlinkEvent.EventType.ACTIVATED, new URL(url)));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void pageFromServerAndLinkReported() throws Exception
    {
        WebPanel web = web("@page.html");
        assertSame(web.scrollPane, c.componentAt(0));
        // A name starting with "@" is loaded from the client's server at localhost on the recorded
        // port, with the "@" kept in the path.
        assertEquals(new URL("http://localhost:" + port + "/@page.html"), web.getPage());
        String page2 = "http://localhost:" + port + "/page2.html";
        // The page loads on another thread; its text is read once the load has finished.
        CountDownLatch loaded = new CountDownLatch(1);
        web.addPropertyChangeListener("page", e -> { if (page2.equals(String.valueOf(e.getNewValue()))) loaded.countDown(); });
        activate(web, page2);
        // The link is reported as a DCLICK command whose colons are written as "@semicolon@", so
        // they cannot split the command's fields.
        assertEquals("DCLICK:IDN=40:DSC=http@semicolon@//localhost@semicolon@" + port + "/page2.html", Fixture.lastCommand("DCLICK:IDN=40"));
        assertTrue(loaded.await(2, TimeUnit.SECONDS));
        String[] text = new String[1];
        Fixture.onEdt(() -> text[0] = web.getText());
        assertTrue(text[0].contains("Second page"));
    }

    @Test
    public void reportedLinkIsCutAt512() throws Exception
    {
        WebPanel web = web("@page.html");
        // A 600-character query pushes the link well past the limit, so the reported value is cut
        // to 512 characters.
        String query = new String(new char[600]).replace('\0', 'q');
        activate(web, "http://localhost:" + port + "/page2.html?" + query);
        assertEquals("DCLICK:IDN=40:DSC=".length() + 512, Fixture.lastCommand("DCLICK:IDN=40").length());
    }

    @Test
    public void failedPageLeavesPanelAsItWas() throws Exception
    {
        WebPanel web = web("@page.html");
        URL before = web.getPage();
        // Neither an empty name nor an unreachable address replaces the page that loaded first.
        Fixture.onEdt(() -> web.navigate(""));
        Fixture.onEdt(() -> web.navigate("http://localhost:1/none.html"));
        assertEquals(before, web.getPage());
    }

    @Test
    public void serverNamesUseHostPortAndProtocol() throws Exception
    {
        WebPanel web = new WebPanel(c, 1);
        // Setting the field here also updates the test's port, and the panel reads the port from
        // the server when it builds a URL.
        c.server.port = port = 1;
        web.navigate("@x.html");
        assertEquals("http://localhost:1/@x.html", web.url.toString());
        // Either the secure setting or the server's protocol switches the scheme to https.
        Settings.secure = true;
        web.navigate("@x.html");
        assertEquals("https://localhost:1/@x.html", web.url.toString());
        Settings.secure = false;
        c.server.protocol = "https";
        web.navigate("@x.html");
        assertEquals("https", web.url.getProtocol());
        // An IPv6 host is put in brackets so that its colons are not read as the port separator.
        c.host = "::1";
        web.navigate("@x.html");
        assertEquals("https://[::1]:1/@x.html", web.url.toString());
    }
}
