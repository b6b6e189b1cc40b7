// Simulated 8771 unit: a plain stand-in for the device, for tests and the start example.
package com.example.morenoe.msdviewmobile.unit;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The unit behind one Bluetooth address. It loads the sample product from /unit/8771.txt (lines
 * without checksums), keeps the setting, plot and table rows as last written, its recordings, its
 * firmware version and its bootloader memory, and answers each line the app sends with
 * checksummed CRLF lines (protocol.md sections 1, 2 and 4). State lives until {@link #reset()}.
 */
public class SimulatedUnit {

    private static final Map<String, SimulatedUnit> UNITS = new HashMap<>();
    private static final int BOOT_START = 0x4000, BOOT_SIZE = 0x1000;

    /** Never answers anything (it still records what it got). */
    public volatile boolean silent;
    /** Switched off: a connection to it fails. */
    public volatile boolean off;
    /** Ignores S writes, so the app's read-back check fails. */
    public volatile boolean rejectWrites;
    /** Version reported after an upgrade; null means the middle number goes up by one. */
    public volatile String upgradeVersion;
    public volatile int totalKB = 0x1000;
    public volatile int linesPerTransfer = 4;

    private final List<String> gui = new ArrayList<>();
    private final List<String> fixed = new ArrayList<>();
    private int rowsAt = -1;
    private final List<String[]> rows = new ArrayList<>();
    private final List<int[]> monitors = new ArrayList<>();
    private final Map<String, byte[]> recordings = new LinkedHashMap<>();
    private final TreeMap<Integer, Integer> memory = new TreeMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Link> links = new ArrayList<>();
    private final String firstVersion, partNumber;
    private String version;
    private boolean boot, imageOk;
    private int tick;

    public static synchronized SimulatedUnit get(String address) {
        return UNITS.computeIfAbsent(address, a -> new SimulatedUnit());
    }

    public static synchronized void reset() {
        for (SimulatedUnit unit : UNITS.values()) {
            synchronized (unit) {
                for (Link link : unit.links) {
                    link.stop = true;
                }
            }
        }
        UNITS.clear();
    }

    private SimulatedUnit() {
        Map<String, String> unitWidths = new HashMap<>();
        try (InputStream in = SimulatedUnit.class.getResourceAsStream("/unit/8771.txt")) {
            if (in == null) {
                throw new IllegalStateException("/unit/8771.txt is not on the class path");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            boolean inGui = true;
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(";");
                if (inGui) {
                    gui.add(line);
                    inGui = !line.startsWith("HF92B010A");
                    if (line.startsWith("HF92B0104")) {
                        unitWidths.put(f[1], f[2]);
                    } else if (line.startsWith("HF92B0110")) {
                        String[] select = unitWidths.get(f[2].split(",")[1]).split(",");
                        monitors.add(new int[] {Integer.parseInt(f[1].substring(1)), Integer.parseInt(select[0]),
                                Integer.parseInt(select[2]), Integer.parseInt(select[3])});
                    }
                } else if (line.startsWith("HF92B0203;")) {
                    rowsAt = rowsAt < 0 ? fixed.size() : rowsAt;
                    rows.add(new String[] {f[1], f[2], f[3]});
                } else {
                    fixed.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String[] head = gui.get(0).split(";")[2].split(",");
        firstVersion = version = head[1];
        partNumber = head[3];
        recordings.put(partNumber + "_0001.daq", pattern(2, 1));
        recordings.put(partNumber + "_0002.daq", pattern(1, 2));
    }

    private static byte[] pattern(int kb, int seed) {
        byte[] data = new byte[kb * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7 + seed * 31);
        }
        return data;
    }

    /** Two upper-case hex digits of minus the byte sum of s. */
    public static String checksum(String s) {
        int sum = 0;
        for (byte b : s.getBytes(StandardCharsets.ISO_8859_1)) {
            sum += b & 0xFF;
        }
        return String.format("%02X", -sum & 0xFF);
    }

    private static String hex(long value, int width) {
        return String.format("%0" + width + "X", value);
    }

    private static void send(List<String> out, String body) {
        out.add(body + checksum(body) + "\r\n");
    }

    // ---- accessors for tests ----

    /** The stored value of a 0203 row, key = id + ";" + field 2, e.g. "S1;" or "P1;0,0". */
    public synchronized String value(String key) {
        for (String[] row : rows) {
            if (key.equals(row[0] + ";" + row[1])) {
                return row[2];
            }
        }
        return null;
    }

    /** The stored rows of one id ("P1", "T1", "S3") in order, each as "field2;value". */
    public synchronized List<String> rows(String id) {
        List<String> list = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(id)) {
                list.add(row[1] + ";" + row[2]);
            }
        }
        return list;
    }

    public synchronized List<String> recordingNames() {
        return new ArrayList<>(recordings.keySet());
    }

    public synchronized byte[] recording(String name) {
        byte[] data = recordings.get(name);
        return data == null ? null : data.clone();
    }

    public synchronized String version() {
        return version;
    }

    public synchronized boolean inBoot() {
        return boot;
    }

    /** Every line the unit got from the app, without its line end. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // ---- the link ----

    /** Serves one connection: reads what the app writes to the sink, answers on the feeder. */
    void attach(BluetoothSocket socket, PipedInputStream sink, OutputStream feeder) {
        Link link = new Link(socket, sink, feeder);
        synchronized (this) {
            links.add(link);
        }
        Thread thread = new Thread(link, "SimulatedUnit");
        thread.setDaemon(true);
        thread.start();
    }

    private class Link implements Runnable {
        final BluetoothSocket socket;
        final PipedInputStream sink;
        final OutputStream feeder;
        volatile boolean stop;

        Link(BluetoothSocket socket, PipedInputStream sink, OutputStream feeder) {
            this.socket = socket;
            this.sink = sink;
            this.feeder = feeder;
        }

        @Override
        public void run() {
            StringBuilder line = new StringBuilder();
            byte[] buffer = new byte[512];
            long last = System.currentTimeMillis();
            boolean wasConnected = false;
            try {
                while (!stop) {
                    boolean connected = socket.isConnected();
                    if (wasConnected && !connected) {
                        break;
                    }
                    wasConnected |= connected;
                    int n = sink.available();
                    try {
                        n = n > 0 ? sink.read(buffer, 0, Math.min(n, buffer.length)) : 0;
                    } catch (IOException e) {
                        // the app's writing thread has ended: that only means no data yet
                        if (!String.valueOf(e.getMessage()).matches("Write end dead|Pipe broken")) {
                            throw e;
                        }
                        n = 0;
                    }
                    for (int i = 0; i < n; i++) {
                        if (buffer[i] == '\n') {
                            answer(line.toString());
                            line.setLength(0);
                        } else {
                            line.append((char) (buffer[i] & 0xFF));
                        }
                    }
                    if (n > 0) {
                        last = System.currentTimeMillis();
                    } else {
                        // A line with no "\n" (UpgradeSeq sends a raw "0101;0;01;") counts after a pause.
                        if (line.length() > 0 && System.currentTimeMillis() - last > 150) {
                            answer(line.toString());
                            line.setLength(0);
                        }
                        Thread.sleep(5);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the app closed its end or stopped reading: the link is over
            } finally {
                synchronized (SimulatedUnit.this) {
                    links.remove(this);
                }
                try {
                    feeder.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }

        private void answer(String line) throws IOException {
            for (String reply : handle(line)) {
                feeder.write(reply.getBytes(StandardCharsets.ISO_8859_1));
            }
            feeder.flush();
        }
    }

    // ---- the device ----

    /** Answers one line from the app; returns the reply lines (with checksum and CRLF). */
    synchronized List<String> handle(String raw) {
        // Incoming lines are never checksum-checked here: a boot frame only has its last two
        // characters dropped, and other lines are matched as sent.
        String line = raw.replace("\r", "").trim();
        List<String> out = new ArrayList<>();
        if (line.isEmpty()) {
            return out;
        }
        received.add(line);
        if (silent) {
            return out;
        }
        if (boot) {
            if (line.startsWith("H2BF9") && line.length() >= 11) {
                bootFrame(line.substring(5, 9), line.substring(9, line.length() - 2), out);
            }
            return out;
        }
        String[] f = line.split(";");
        String cmd = f[0].startsWith("HF9") && f[0].length() >= 9 ? f[0].substring(5) : f[0];
        String sub = f.length > 2 ? f[1] + ";" + f[2] : "";
        String name = f.length > 1 ? f[1] : "";
        switch (cmd + " " + sub) {
            case "0101 0;01":
                send(out, header());
                break;
            case "0101 0;02":
                send(out, header());
                for (String g : gui.subList(1, gui.size())) {
                    send(out, g);
                }
                break;
            case "0101 0;03":
                boot = true;
                break;
            case "0201 0;01":
                send(out, monitorPacket());
                break;
            case "0201 0;02":
                for (String v : fixed) {
                    if (v.startsWith("HF92B0202;")) {
                        send(out, v);
                    }
                }
                break;
            case "0201 0;03":
            case "0201 0;04":
                for (int i = 0; i <= fixed.size(); i++) {
                    if (i == rowsAt) {
                        for (String[] row : rows) {
                            send(out, "HF92B0203;" + row[0] + ";" + row[1] + ";" + row[2] + ";");
                        }
                    }
                    if (i < fixed.size()) {
                        send(out, fixed.get(i));
                    }
                }
                break;
            case "0201 0;07":
                String id = f.length > 3 ? f[3].split(",")[0] : "";
                for (String[] row : rows) {
                    if (row[0].equals(id)) {
                        send(out, "HF92B0203;" + row[0] + ";" + row[1] + ";" + row[2] + ";");
                    }
                }
                break;
            case "0501 0;12":
                int used = 0;
                for (byte[] data : recordings.values()) {
                    used += data.length / 1024;
                }
                send(out, "HF92B0512;" + hex(totalKB, 4) + "," + hex(totalKB - used, 4) + ";");
                break;
            case "0501 0;13":
                int index = 0;
                for (Map.Entry<String, byte[]> e : recordings.entrySet()) {
                    send(out, "HF92B0513;" + hex(++index, 4) + "," + e.getKey() + "," + hex(e.getValue().length / 1024, 4) + ";");
                }
                break;
            case "0501 0;15":
                recordings.clear();
                send(out, "HF92B0515;00;");
                break;
            default:
                if (cmd.equals("0203") && f.length > 3) {
                    store(f[1], f[2], f[3]);
                } else if (cmd.equals("050C") && recordings.containsKey(name)) {
                    byte[] data = recordings.get(name);
                    for (int at = 0; at < data.length; at += 64) {
                        StringBuilder payload = new StringBuilder();
                        for (int i = at; i < Math.min(at + 64, data.length); i++) {
                            payload.append(hex(data[i] & 0xFF, 2));
                        }
                        send(out, "HF92B050D;" + payload + ";");
                    }
                } else if (cmd.equals("0510")) {
                    send(out, "HF92B0511;" + (recordings.remove(name) != null ? "00" : "01") + ";");
                }
                // 0204 and the other lines a file replay sends (0202, 0103, 0C81, 0206...) need no answer
        }
        return out;
    }

    private String header() {
        return gui.get(0).replace("," + firstVersion + ",", "," + version + ",");
    }

    private String monitorPacket() {
        // Monitor values are synthetic, not measured: each call advances tick and steps every
        // monitor through its range, so a range of 0 to 160 moves by 10 per call and wraps modulo
        // 161.
        tick++;
        StringBuilder packet = new StringBuilder();
        for (int[] m : monitors) {
            int span = m[3] - m[2];
            packet.append(hex(m[2] + (long) tick * Math.max(1, span / 16) % (span + 1), m[1]));
        }
        return "HF92B0205;" + hex(monitors.get(0)[0], 2) + ";" + packet + ";";
    }

    /** Replaces a stored row, or adds it after the last row of the same id and trace (or same id). */
    private void store(String id, String key, String value) {
        if (rejectWrites && id.startsWith("S")) {
            return;
        }
        String trace = key.split(",")[0];
        int after = -1;
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (row[0].equals(id) && row[1].equals(key)) {
                row[2] = value;
                return;
            }
            if (row[0].equals(id) && (after < 0 || row[1].split(",")[0].equals(trace))) {
                after = i;
            }
        }
        rows.add(after < 0 ? rows.size() : after + 1, new String[] {id, key, value});
    }

    // ---- bootloader (UpgradeSeq reads the replies by character position) ----

    private void bootFrame(String pgn, String payload, List<String> out) {
        switch (pgn) {
            case "0704":
                send(out, "HF92B8704;1,1;" + partNumber + "," + version + ";");
                break;
            case "0705":
                send(out, "HF92B8705" + hex(BOOT_START, 8) + hex(BOOT_SIZE, 8));
                break;
            case "0706":
                memory.clear();
                imageOk = false;
                send(out, "HF92B87060000");
                break;
            case "070C":
                send(out, "HF92B870C" + hex(linesPerTransfer, 4));
                break;
            case "0707":
                send(out, "HF92B8707" + (write(payload) ? "0000" : "0001"));
                break;
            case "0709":
                send(out, "HF92B8709" + sum());
                break;
            case "070A":
                imageOk = payload.startsWith(sum());
                send(out, "HF92B870A" + (imageOk ? "0000" : "0001"));
                break;
            case "0702":
                boot = false;
                if (imageOk) {
                    // No firmware is kept or run: a verified image only changes the version that
                    // later headers and 0704 replies report.
                    version = upgradeVersion != null ? upgradeVersion : nextVersion(version);
                    imageOk = false;
                }
                send(out, "HF92B87020001");
                break;
            default:
                break;
        }
    }

    /** A 0707 payload: line number (4 hex), address (8 hex), then the data bytes in hex. */
    private boolean write(String payload) {
        try {
            int address = Integer.parseInt(payload.substring(4, 12), 16);
            String data = payload.substring(12);
            if (address < BOOT_START || address + data.length() / 2 > BOOT_START + BOOT_SIZE) {
                return false;
            }
            for (int i = 0; i + 1 < data.length(); i += 2) {
                memory.put(address + i / 2, Integer.parseInt(data.substring(i, i + 2), 16));
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The 16-bit sum of the bytes written since the erase (the .ehe CheckSum= value). */
    private String sum() {
        int sum = 0;
        for (int b : memory.values()) {
            sum += b;
        }
        return hex(sum & 0xFFFF, 4);
    }

    private static String nextVersion(String current) {
        String[] parts = current.split("\\.");
        int i = Math.min(1, parts.length - 1);
        parts[i] = String.valueOf(Integer.parseInt(parts[i]) + 1);
        for (int j = i + 1; j < parts.length; j++) {
            parts[j] = "0";
        }
        return String.join(".", parts);
    }
}
