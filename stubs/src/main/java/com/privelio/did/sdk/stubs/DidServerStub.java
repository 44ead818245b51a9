/*
 * Stand-in for the DID server that renews a soft OTP's lifetime, which can't be had here. It is an
 * HTTP server on 127.0.0.1 and a free port with its own RSA pair, whose public key the app keeps as
 * DIDPublicKeyFileName. It knows the devices enrolled in it, checks each request as the server
 * does and answers the enrolled time step, encrypted for that device. Any failure answers 4xx.
 */
package com.privelio.did.sdk.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DidServerStub implements AutoCloseable {

    private static final String PATH = "/detect/public/rest/mobile/global/config";
    private static final String ACCEPT = "application/vnd.detectid.v7+json";
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String AES = "AES/ECB/PKCS5Padding";
    private static final String SIGNATURE = "SHA1withRSA";

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    private final HttpServer server;

    private static final class Device {
        private final PublicKey publicKey;
        private final int timeStepSize;

        private Device(PublicKey publicKey, int timeStepSize) {
            this.publicKey = publicKey;
            this.timeStepSize = timeStepSize;
        }
    }

    public DidServerStub() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The server's public key, which the app stores as DIDPublicKeyFileName. */
    public RSAPublicKey getPublicKey() {
        return (RSAPublicKey) keyPair.getPublic();
    }

    /** "http://127.0.0.1:port/", the base of the account URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Makes the device known by the fingerprint that its requests carry. */
    public void enroll(String deviceFingerprint, PublicKey devicePublicKey, int timeStepSize) {
        devices.put(deviceFingerprint, new Device(devicePublicKey, timeStepSize));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] answer = null;
        try {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !ACCEPT.equals(exchange.getRequestHeaders().getFirst("Accept"))) {
                status = 406;
            } else {
                answer = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                status = answer == null ? 403 : 200;
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, status == 200 ? answer.length : -1);
        if (status == 200) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    /**
     * Reads the request (message under an AES key sent RSA-encrypted for this server, signed by
     * the device) and makes the answer the same way for the device; null for an unknown device or
     * a signature that does not hold.
     */
    private byte[] answer(String body) throws GeneralSecurityException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        byte[] encryptedKey = Base64.getMimeDecoder().decode(request.get("key").getAsString());
        String aesKey = new String(crypt(RSA, Cipher.DECRYPT_MODE, keyPair.getPrivate(), encryptedKey),
                StandardCharsets.UTF_8);
        String message = new String(crypt(AES, Cipher.DECRYPT_MODE, aesKey(aesKey),
                HexFormat.of().parseHex(request.get("message").getAsString())), StandardCharsets.UTF_8);
        String fingerprint = JsonParser.parseString(message).getAsJsonObject().get("deviceFingerprint").getAsString();
        Device device = devices.get(fingerprint);

        if (device == null || !verify(message, request.get("signature").getAsString(), device.publicKey)) {
            return null;
        }

        String reply = "{\"factors\":{\"mobileTokens\":{\"timeStepSize\":" + device.timeStepSize + "}}}";
        byte[] replyKey = new byte[16];
        random.nextBytes(replyKey);
        String replyKeyHex = HexFormat.of().formatHex(replyKey);
        Signature signature = Signature.getInstance(SIGNATURE);
        signature.initSign(keyPair.getPrivate());
        signature.update(reply.getBytes(StandardCharsets.UTF_8));

        JsonObject answer = new JsonObject();
        answer.addProperty("signature", Base64.getEncoder().encodeToString(signature.sign()));
        answer.addProperty("message", HexFormat.of().formatHex(crypt(AES, Cipher.ENCRYPT_MODE, aesKey(replyKeyHex),
                reply.getBytes(StandardCharsets.UTF_8))));
        answer.addProperty("key", Base64.getEncoder().encodeToString(crypt(RSA, Cipher.ENCRYPT_MODE, device.publicKey,
                replyKeyHex.getBytes(StandardCharsets.UTF_8))));
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static boolean verify(String message, String signatureBase64, PublicKey publicKey)
            throws GeneralSecurityException {
        Signature signature = Signature.getInstance(SIGNATURE);
        signature.initVerify(publicKey);
        signature.update(message.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getMimeDecoder().decode(signatureBase64));
    }

    private static Key aesKey(String hex) {
        return new SecretKeySpec(HexFormat.of().parseHex(hex), "AES");
    }

    private static byte[] crypt(String transformation, int mode, Key key, byte[] data)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
