/*
 * Stand-in for the sonar device itself (hardware). It serves the device's TCP port on this
 * machine, answers the app's heartbeat with its status (model, battery, temperature, firmware) and
 * takes its commands (frequency, imaging, scanning, LED, GPS, firmware update), and while scanning
 * sends sonar datagrams to the app's UDP port: one ping per depth of its depth profile, in turn,
 * as echo samples with the bottom echo at that depth. The framing is the one of the native
 * stand-in (stubs/native/device_link.c). Start (README):
 *   java -cp target/classes standin.SonarDevice --depths 3.2,3.5,4.1 [options]
 * Options: --depth-file FILE (depths in metres, separated by commas, spaces or lines), --model N,
 * --battery PERCENT, --temperature CELSIUS, --firmware A.B, --charging, --out-of-water, --refuse,
 * --gps LAT,LON, --address HOST (127.0.0.1), --port N (50007), --udp-port N (2000), --rate PINGS_PER_S.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class SonarDevice {

    private static final float[] BIN_SIZE = {0.037f, 0.02738f, 0.02738f, 0.0495322f, 0.010407008f,
            0.010407008f, 0.010407008f, 0.010407008f};
    private static final int[] CAPABILITIES = {0, 2 | 4 | 8, 2 | 4 | 8 | 16, 4, 31, 31, 31, 31};

    private final List<Float> depths = new ArrayList<>();
    private int model = 2, battery = 80, port = 50007, udpPort = 2000, rate = 10;
    private float temperature = 14.5f;
    private String address = "127.0.0.1";
    private boolean charging, outOfWater, refuse;
    private double[] position;

    /** What the app set; -1 until it does. */
    public volatile int frequency = -1, imaging = -1, scanning = -1, led = -1, gps = -1;
    /** Number of phone connections accepted. */
    public volatile int connections;
    /** Firmware as "A.B", and the last firmware image installed over the link. */
    public volatile String firmware = "1.26";
    public volatile byte[] installed;

    private final Random random = new Random(7);
    private ServerSocket server;
    private DatagramSocket udp;
    private volatile Socket client;
    private volatile boolean running;
    private byte[] update;
    private int updateCrc, updateVersion;

    public SonarDevice(String... args) throws IOException {
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--depths": addDepths(args[++i]); break;
                case "--depth-file": addDepths(new String(Files.readAllBytes(Paths.get(args[++i])))); break;
                case "--model": model = Integer.parseInt(args[++i]); break;
                case "--battery": battery = Integer.parseInt(args[++i]); break;
                case "--temperature": temperature = Float.parseFloat(args[++i]); break;
                case "--firmware": firmware = args[++i]; break;
                case "--charging": charging = true; break;
                case "--out-of-water": outOfWater = true; break;
                case "--refuse": refuse = true; break;
                case "--gps": String[] p = args[++i].split(",");
                    position = new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])}; break;
                case "--address": address = args[++i]; break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--udp-port": udpPort = Integer.parseInt(args[++i]); break;
                case "--rate": rate = Integer.parseInt(args[++i]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (depths.isEmpty()) {
            throw new IllegalArgumentException("no depth profile (--depths or --depth-file)");
        }
    }

    private void addDepths(String text) {
        for (String item : text.trim().split("[,\\s]+")) {
            depths.add(Float.parseFloat(item));
        }
    }

    public static void main(String[] args) throws Exception {
        SonarDevice device = new SonarDevice(args).start();
        System.out.println("sonar device (model " + device.model + ", firmware " + device.firmware + ") on "
                + device.address + ":" + device.port + ", sonar to UDP port " + device.udpPort);
        Thread.currentThread().join();
    }

    public SonarDevice start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        udp = new DatagramSocket();
        running = true;
        thread("accept", this::accept);
        thread("sonar", this::ping);
        return this;
    }

    public void stop() {
        running = false;
        close(client);
        try {
            server.close();
        } catch (IOException ignored) {
        }
        udp.close();
    }

    /** Drops the phone's link as a device going out of range does (reset). */
    public void dropLink() {
        Socket socket = client;
        try {
            if (socket != null) {
                socket.setSoLinger(true, 0);
            }
        } catch (IOException ignored) {
        }
        close(socket);
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, "sonar-device-" + name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (running) {
            try {
                Socket socket = server.accept();
                connections++;
                thread("link", () -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        boolean busy = client != null && !client.isClosed();
        if (!busy) {
            client = socket;
        }
        try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            byte[] head = new byte[4];
            while (running) {
                readFully(in, head);
                byte[] payload = new byte[(head[2] & 0xFF) | (head[3] & 0xFF) << 8];
                readFully(in, payload);
                if (head[0] != (byte) 0xA5) {
                    continue;
                }
                if (busy) {
                    out.write(frame(0x83, new byte[0]));
                    return;
                }
                byte[] answer = handle(head[1] & 0xFF, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
                if (answer != null) {
                    out.write(answer);
                }
            }
        } catch (IOException ignored) {
        } finally {
            close(socket);
            if (client == socket) {
                client = null;
            }
        }
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        for (int at = 0; at < buffer.length; ) {
            int n = in.read(buffer, at, buffer.length - at);
            if (n < 0) {
                throw new IOException("closed");
            }
            at += n;
        }
    }

    private byte[] handle(int type, ByteBuffer p) {
        switch (type) {
            case 0x01: return p.get() == 0 ? null : refuse ? frame(0x82, new byte[0]) : status();
            case 0x10: frequency = p.get(); return null;
            case 0x11: imaging = p.get(); return null;
            case 0x12: scanning = p.get(); return null;
            case 0x13: led = p.get(); return null;
            case 0x14: gps = p.get(); return null;
            case 0x15: if (p.get() != 0) scanning = 1; return null;
            case 0x20:
                update = new byte[p.getInt()];
                updateCrc = p.getShort() & 0xFFFF;
                updateVersion = p.getShort() & 0xFFFF;
                return frame(0x84, le(4).putInt(0).array());
            case 0x21:
                int offset = p.getInt();
                p.get(update, offset, p.remaining());
                return frame(0x84, le(4).putInt(offset + p.limit() - 4).array());
            case 0x22:
                boolean ok = update != null && crc16(update) == updateCrc;
                if (ok) {
                    installed = update;
                    firmware = (updateVersion & 0xFF) + "." + String.format("%02d", updateVersion >> 8);
                }
                return frame(0x85, new byte[]{(byte) (ok ? 1 : 0)});
        }
        return null;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] frame(int type, byte[] payload) {
        ByteBuffer b = le(4 + payload.length).put((byte) 0xA5).put((byte) type).putShort((short) payload.length);
        return b.put(payload).array();
    }

    private byte[] status() {
        String[] v = firmware.split("\\.");
        int packed = Integer.parseInt(v[1]) * 256 + Integer.parseInt(v[0]);
        ByteBuffer b = le(64).put((byte) model).put((byte) battery).put((byte) 0)
                .putShort((short) Math.round(temperature * 10)).put((byte) (charging ? 1 : 0))
                .put((byte) (outOfWater ? 1 : 0)).put((byte) CAPABILITIES[model]).putShort((short) packed);
        for (String s : new String[]{firmware, "HW-" + model, String.format("MCU%08X", 0x5EED0000 + model)}) {
            b.put((byte) s.length()).put(s.getBytes());
        }
        byte[] payload = new byte[b.position()];
        b.flip();
        b.get(payload);
        return frame(0x81, payload);
    }

    private void ping() {
        float bin = BIN_SIZE[model];
        float deepest = 0;
        for (float d : depths) {
            deepest = Math.max(deepest, d);
        }
        int count = Math.min(1900, (int) (deepest * 1.3f / bin) + 10);
        int ring = (int) (0.25f / bin);
        for (int seq = 0; running; ) {
            try {
                Thread.sleep(1000 / rate);
            } catch (InterruptedException e) {
                return;
            }
            Socket socket = client;
            if (socket == null || scanning != 1 || charging || outOfWater) {
                continue;
            }
            int bottom = Math.round(depths.get(seq % depths.size()) / bin);
            ByteBuffer b = le(10 + count).putInt(seq++).putFloat(bin).putShort((short) count);
            for (int i = 0; i < count; i++) {
                int echo = i < ring ? 200 * (ring - i) / ring
                        : i >= bottom && i < bottom + 6 ? 230 - 30 * (i - bottom) : i >= bottom ? 40 : 0;
                b.put((byte) Math.min(255, echo + random.nextInt(16)));
            }
            send(socket, frame(0x90, b.array()));
            if (gps == 1 && position != null && seq % rate == 0) {
                send(socket, frame(0x91, le(17).putDouble(position[0]).putDouble(position[1]).put((byte) 1).array()));
            }
        }
    }

    private void send(Socket socket, byte[] data) {
        try {
            udp.send(new DatagramPacket(data, data.length, socket.getInetAddress(), udpPort));
        } catch (IOException ignored) {
        }
    }

    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte value : data) {
            crc ^= (value & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
