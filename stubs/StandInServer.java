/*
 * StandInServer: a plain stand-in for the application server, which is not to be had. It is not
 * that server: it answers the client's commands from the files of one folder.
 *
 *   java stubs/StandInServer.java <port> <dir>
 *
 * Listens on 127.0.0.1 and prints every command it gets. For /<random><COMMAND>:
 * LOADGIF:BMP=3dimage.gif with LND=999 streams <dir>/mesh.txt as mesh records (24-byte
 * little-endian header: bufferId, vertexCount, primType, r, g, b; then x y z floats); other LND
 * draw a PNG of XCO x YCO (LND 0) with the request's fields written on it; any other BMP is the
 * file <dir>/<name>. Other commands get <dir>/<WORD>.txt (WORD: the text before the first ':')
 * or an empty reply. /@name and /name are files of <dir>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

public class StandInServer
{
    /** Every command received, in order. */
    public static final List<String> received = new Vector<String>();

    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static HttpServer start(int port, final File dir) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try
            {
                answer(exchange, dir);
            }
            catch (Exception e)
            {
                System.out.println("stand-in: " + e);
                reply(exchange, 500, new byte[0], "text/plain");
            }
        });
        server.start();
        System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort() + " serving " + dir);
        return server;
    }

    static void answer(HttpExchange exchange, File dir) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring(1);
        String cmd = path.replaceFirst("^-?[0-9]+", "");
        if (cmd.equals(path))
        {
            System.out.println("file: " + path);
            file(exchange, new File(dir, path.replaceFirst("^@", "")));
            return;
        }
        received.add(cmd);
        System.out.println(cmd);
        if (!cmd.startsWith("LOADGIF:"))
        {
            File f = new File(dir, cmd.split(":")[0] + ".txt");
            if (f.isFile())
                file(exchange, f);
            else
                reply(exchange, 200, new byte[0], "text/plain");
            return;
        }
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : cmd.split(":"))
            if (field.indexOf('=') > 0)
                fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        if (!"3dimage.gif".equals(fields.get("BMP")))
            file(exchange, new File(dir, fields.get("BMP")));
        else if ("999".equals(fields.get("LND")))
            reply(exchange, 200, meshes(new File(dir, "mesh.txt")), "application/octet-stream");
        else
            reply(exchange, 200, image(fields), "image/png");
    }

    /** Each line "bufferId vertexCount primType r g b x y z ...", written as given. */
    static byte[] meshes(File f) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line : Files.readAllLines(f.toPath()))
        {
            String[] v = line.trim().split("\\s+");
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            ByteBuffer b = ByteBuffer.allocate(v.length * 4).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < v.length; i++)
                if (i < 3)
                    b.putInt(Integer.parseInt(v[i]));
                else
                    b.putFloat(Float.parseFloat(v[i]));
            out.write(b.array());
        }
        return out.toByteArray();
    }

    static byte[] image(Map<String, String> fields) throws IOException
    {
        boolean full = "0".equals(fields.get("LND"));
        int w = full ? Integer.parseInt(fields.get("XCO")) : 320, h = full ? Integer.parseInt(fields.get("YCO")) : 240;
        BufferedImage image = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(30, 40, 70));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.white);
        int y = 20;
        for (Map.Entry<String, String> e : fields.entrySet())
        {
            g.drawString(e.getKey() + "=" + e.getValue(), 10, y);
            y += 16;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void file(HttpExchange exchange, File f) throws IOException
    {
        if (!f.isFile())
        {
            System.out.println("no such file: " + f);
            reply(exchange, 404, new byte[0], "text/plain");
            return;
        }
        String name = f.getName();
        String type = name.endsWith(".html") ? "text/html" : name.endsWith(".gif") ? "image/gif"
            : name.endsWith(".png") ? "image/png" : "text/plain; charset=UTF-8";
        reply(exchange, 200, Files.readAllBytes(f.toPath()), type);
    }

    static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
