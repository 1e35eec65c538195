// Stand-in for the host server: hex dumps for debug output.
package weblogic.utils;

public final class Hex {
    public static String dump(byte[] b) {
        return dump(b, 0, b.length);
    }

    public static String dump(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && off + i < b.length; i++) {
            sb.append(String.format("%02x", b[off + i] & 0xFF)).append(i % 16 == 15 ? '\n' : ' ');
        }
        return sb.toString();
    }
}
