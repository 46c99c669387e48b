// Stand-in for the body segmentation endpoint that CropActivity posts to, which can't be had here.
// It takes the multipart POST (api_key, api_secret, image_file) and answers
// {"body_image": base64 PNG}: the upload's pixels, transparent where they lie within TOLERANCE of
// the mean colour of the picture's four corners. A request without image_file gets status 400.
// Start: java -cp target/classes segment.SegmentServer [port]
package segment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

public class SegmentServer implements HttpHandler {

    static final int TOLERANCE = 40;

    /** Starts the server on 127.0.0.1 at port (0 picks a free one); the caller stops it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new SegmentServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("segmentation stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String json;
        try {
            // Only image_file is read. api_key and api_secret are never checked, so any values get
            // a 200, where a keyed endpoint answers an error for missing or wrong credentials.
            byte[] image = part(readAll(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("Content-Type"), "image_file");
            BufferedImage upload = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (upload == null) {
                status = 400;
                json = "{\"error_message\":\"MISSING_ARGUMENTS: image_file\"}";
            } else {
                json = "{\"body_image\":\"" + Base64.getEncoder().encodeToString(segment(upload)) + "\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            json = "{\"error_message\":\"BAD_REQUEST\"}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** PNG of the picture with its background, the colour of its corners, made transparent. */
    static byte[] segment(BufferedImage upload) throws IOException {
        int w = upload.getWidth(), h = upload.getHeight();
        int[] corners = {upload.getRGB(0, 0), upload.getRGB(w - 1, 0), upload.getRGB(0, h - 1), upload.getRGB(w - 1, h - 1)};
        int r = 0, g = 0, b = 0;
        for (int c : corners) {
            r += (c >> 16) & 255;
            g += (c >> 8) & 255;
            b += c & 255;
        }
        r /= 4;
        g /= 4;
        b /= 4;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = upload.getRGB(x, y);
                boolean background = Math.abs(((c >> 16) & 255) - r) <= TOLERANCE
                        && Math.abs(((c >> 8) & 255) - g) <= TOLERANCE && Math.abs((c & 255) - b) <= TOLERANCE;
                out.setRGB(x, y, background ? 0 : c | 0xFF000000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return png.toByteArray();
    }

    /** The content of the multipart part called name, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        // ISO-8859-1 keeps one char a byte, so offsets in the text are offsets in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headersEnd + 4);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            if (text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return content;
            }
            start = next + 2;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }
}
