/*
 * Stand-in for the Wedo API (com.lantelio.vikycapi.wedoapi.WedoApiService), the UIDAI offline e-KYC
 * service, which cannot be had. KycServer serves it under /wedo/. init opens a session with a
 * captcha (a PNG of random text, base64) and prints the captcha's text, as a tester cannot read the
 * image on a screenless run; fetchCaptcha and getNewCaptcha make a new one. enterAadhaar checks the
 * captcha and takes the Aadhaar/VID number, which comes RSA-encrypted under UIDAI's key and so is
 * kept unread; it makes a one-time code and, as no SMS can be sent, prints it. enterOtp checks the
 * code and the 4-character share code and returns the offline e-KYC of the resident in
 * wedo_resident.xml beside this file, as a ZIP in base64 (not encrypted with the share code: the
 * JDK's ZIP has no encryption). Codes: 390001 wrong captcha, 390002 wrong code (390011 for TOTP),
 * 390003 unknown session or step, 390004 not an encrypted number, 390009 three wrong codes.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class WedoServer {

    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
    /** An RSA-1024 cipher text, as the key in the SDK makes. */
    private static final int ENCRYPTED_LENGTH = 128;

    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] residentXml;

    WedoServer(HttpServer http, String path) throws IOException {
        try (InputStream in = WedoServer.class.getResourceAsStream("wedo_resident.xml")) {
            residentXml = in.readAllBytes();
        }
        http.createContext(path + "init", exchange -> KycServer.answer(exchange, this::init));
        http.createContext(path + "fetchCaptcha", exchange -> KycServer.answer(exchange, this::newCaptcha));
        http.createContext(path + "getNewCaptcha", exchange -> KycServer.answer(exchange, this::newCaptcha));
        http.createContext(path + "enterAadhaar", exchange -> KycServer.answer(exchange, this::enterAadhaar));
        http.createContext(path + "enterOtp", exchange -> KycServer.answer(exchange, this::enterOtp));
    }

    private JsonObject init(JsonObject request) {
        String uuid = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        sessions.put(uuid, session);
        JsonObject reply = reply(0, "");
        reply.addProperty("uuid", uuid);
        reply.addProperty("captcha", captcha(uuid, session));
        return reply;
    }

    private JsonObject newCaptcha(JsonObject request) {
        String uuid = string(request, "uuid");
        JsonObject session = sessions.get(uuid);
        if (session == null) {
            return reply(390003, "Unknown session.");
        }
        JsonObject reply = reply(0, "");
        reply.addProperty("captcha", captcha(uuid, session));
        return reply;
    }

    private JsonObject enterAadhaar(JsonObject request) {
        String uuid = string(request, "uuid");
        JsonObject session = sessions.get(uuid);
        if (session == null) {
            return reply(390003, "Unknown session.");
        }
        String captcha = string(session, "captcha");
        // A captcha answers once, right or wrong.
        session.remove("captcha");
        if (captcha.isEmpty() || !captcha.equals(string(request, "captcha"))) {
            return reply(390001, "Invalid captcha.");
        }
        byte[] encrypted;
        try {
            encrypted = Base64.getMimeDecoder().decode(string(request, "aadhaar"));
        } catch (IllegalArgumentException e) {
            encrypted = new byte[0];
        }
        if (encrypted.length != ENCRYPTED_LENGTH) {
            return reply(390004, "Invalid Aadhaar/VID.");
        }
        String otp = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        session.addProperty("otp", otp);
        session.addProperty("mode", string(request, "mode"));
        session.addProperty("attempts", 0);
        System.out.println("WedoServer: OTP for session " + uuid + ": " + otp);
        return reply(0, "");
    }

    private JsonObject enterOtp(JsonObject request) {
        String uuid = string(request, "uuid");
        JsonObject session = sessions.get(uuid);
        if (session == null || !session.has("otp")) {
            return reply(390003, "Unknown session.");
        }
        if (!string(session, "otp").equals(string(request, "otp"))) {
            int attempts = session.get("attempts").getAsInt() + 1;
            session.addProperty("attempts", attempts);
            if (attempts == 3) {
                sessions.remove(uuid);
                return reply(390009, "Maximum attempts for OTP exceeded.");
            }
            return "TOTP".equals(string(session, "mode")) ? reply(390011, "TOTP mismatch.") : reply(390002, "Invalid OTP.");
        }
        if (!string(request, "code").matches("[A-Za-z0-9]{4}")) {
            return reply(390003, "The share code must be 4 letters or digits.");
        }
        sessions.remove(uuid);
        JsonObject reply = reply(0, "");
        reply.addProperty("xml", zip("offlineaadhaar" + System.currentTimeMillis() + ".xml", residentXml));
        return reply;
    }

    /** A new captcha for the session: its text is kept and printed, its image returned. */
    private String captcha(String uuid, JsonObject session) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
        }
        session.addProperty("captcha", text.toString());
        System.out.println("WedoServer: captcha for session " + uuid + ": " + text);

        BufferedImage image = new BufferedImage(144, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 144, 48);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        graphics.drawString(text.toString(), 12, 34);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static String zip(String name, byte[] content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
            out.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}
