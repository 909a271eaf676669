/*
 * Stand-in for the vendor's web service (AI writing, translation, licence), used for tests and
 * runs on loopback only. It is not the vendor's service and holds no licence key: it binds
 * 127.0.0.1:PORT and answers any path by its fields.
 *
 *   java stubs/CL_VendorService.java PORT
 *   then run the program with -DURL_TRANSLATE=http://127.0.0.1:PORT/translate?LANGUAGE=
 *                         and -DURL_INSTALL=http://127.0.0.1:PORT/install?
 *
 * AI and translation: fields (form body of a POST, or the query of a GET) ACTION=AI|TRANSLATE,
 * SERVICE, REF, TEXT, SOURCE, TARGET. Answer (text/plain, UTF-8):
 *   COUNT=<requests made with REF>\nDAYS=<days left>\nTEXT=<text to the end>
 *   - TRANSLATE: "[" + TARGET + "] " + TEXT
 *   - AI, SERVICE holding "image": the address of the PNG served at /image.png
 *   - AI, other model: a reply built from the prompt (its text without tags, first 200 chars),
 *     inside <body>...</body> when the prompt asks for HTML.
 * Licence: ACTION=CONTROL or ACTION=INSTALL is always answered "KO" (refused, no COUNT).
 * Anything else: 400.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class CL_VendorService {

  private static final Map<String, Integer> m_mapCounts = new ConcurrentHashMap<>();
  private static final Instant m_start = Instant.now();
  private static byte[] m_png = null;
  private static int m_iPort = 0;

  public static void main(String[] _args) throws Exception {
    m_iPort = Integer.parseInt(_args[0]);
    m_png = makePNG();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), m_iPort), 0);
    server.createContext("/image.png", ex -> send(ex, 200, "image/png", m_png));
    server.createContext("/", CL_VendorService::handle);
    server.start();
    System.out.println("Vendor stand-in on http://127.0.0.1:" + m_iPort + "/");
  }

  // A 256x256 gradient with a frame, made once at start.
  private static byte[] makePNG() throws Exception {
    BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setPaint(new GradientPaint(0, 0, Color.ORANGE, 256, 256, Color.BLUE));
    g.fillRect(0, 0, 256, 256);
    g.setColor(Color.WHITE);
    g.drawRect(8, 8, 239, 239);
    g.drawString("stand-in image", 80, 132);
    g.dispose();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ImageIO.write(img, "png", bos);
    return bos.toByteArray();
  }

  private static void handle(HttpExchange _ex) throws java.io.IOException {
    Map<String, String> fields = new HashMap<>();
    parse(_ex.getRequestURI().getRawQuery(), fields);
    parse(new String(_ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
    String sAction = fields.getOrDefault("ACTION", "");
    String sText = fields.getOrDefault("TEXT", "");
    String sAnswer;
    if (sAction.equals("CONTROL") || sAction.equals("INSTALL")) {
      sAnswer = "KO";
    } else if (sAction.equals("TRANSLATE")) {
      sAnswer = answer(fields, "[" + fields.getOrDefault("TARGET", "") + "] " + sText);
    } else if (sAction.equals("AI")) {
      String sModel = fields.getOrDefault("SERVICE", "");
      if (sModel.toLowerCase().contains("image")) {
        sAnswer = answer(fields, "http://127.0.0.1:" + m_iPort + "/image.png");
      } else {
        String sPlain = sText.replaceAll("(?is)<(style|script|head)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
            .replaceAll("\\s+", " ").trim();
        sPlain = sPlain.substring(0, Math.min(200, sPlain.length()))
            .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String sReply = "Reply from " + sModel + ": " + sPlain;
        sAnswer = answer(fields, sText.contains("IN HTML") ? "<body><p>" + sReply + "</p></body>" : "\n" + sReply);
      }
    } else {
      send(_ex, 400, "text/plain; charset=UTF-8", "Unknown request".getBytes(StandardCharsets.UTF_8));
      return;
    }
    send(_ex, 200, "text/plain; charset=UTF-8", sAnswer.getBytes(StandardCharsets.UTF_8));
  }

  // Counts the request for the reference and frames the text.
  private static String answer(Map<String, String> _fields, String _sText) {
    int iCount = m_mapCounts.merge(_fields.getOrDefault("REF", ""), 1, Integer::sum);
    long lDays = 365 - Duration.between(m_start, Instant.now()).toDays();
    return "COUNT=" + iCount + "\nDAYS=" + lDays + "\nTEXT=" + _sText;
  }

  private static void parse(String _sForm, Map<String, String> _fields) {
    if (_sForm == null || _sForm.isEmpty()) {
      return;
    }
    for (String sPair : _sForm.split("&")) {
      int i = sPair.indexOf('=');
      if (i > 0) {
        _fields.put(URLDecoder.decode(sPair.substring(0, i), StandardCharsets.UTF_8),
            URLDecoder.decode(sPair.substring(i + 1), StandardCharsets.UTF_8));
      }
    }
  }

  private static void send(HttpExchange _ex, int _iStatus, String _sType, byte[] _data) throws java.io.IOException {
    _ex.getResponseHeaders().set("Content-Type", _sType);
    _ex.sendResponseHeaders(_iStatus, _data.length);
    try (OutputStream os = _ex.getResponseBody()) {
      os.write(_data);
    }
  }
}
