package weblogic.jrmp;

import java.io.UnsupportedEncodingException;

/**
 *
 * If a password-based client principal is used in a WLS RMI call, the
 * SecurityContextInfo object stores the password using the
 * ObfuscatedInfo class.
 */
public class SecurityContextInfo
    extends ContextInfo
    implements java.io.Serializable {

    /**
     * Default constructor
     */
    public SecurityContextInfo() {
    }

    /**
     * Constructor for server to use to construct immutable principal and
     * credential
     */
    public SecurityContextInfo(String user, String cred) {
        super(SecurityContextInfoID, new ObfuscatedInfo(user,cred));
    }

    public ObfuscatedInfo getData() {
        return (ObfuscatedInfo) data;
    }

    public String getPrincipalName() {
	// The user name is kept as plain text; only the credential is bit-inverted.
	return ((ObfuscatedInfo) data).id;
    }

    public String getCredential() {
	return ((ObfuscatedInfo) data).unobfuscate(
		((ObfuscatedInfo) data).obfuscatedData);
    }

    public String toString() {
	// the credential is masked so it never ends up in logs
	return ((ObfuscatedInfo) data).id + ":" + "****";
    }

    private static class ObfuscatedInfo
        implements java.io.Serializable {

        byte[]  obfuscatedData;
        String id;

        ObfuscatedInfo(String user,String password) {
            this.id = user;
            this.obfuscatedData = obfuscate(password);
        }

        byte[] obfuscate(String txt) {
            try {
                // A null password throws NullPointerException here, before flipBytes' own null
                // check is reached.
                byte[] clearBytes = txt.getBytes("UTF-8");
                return flipBytes(clearBytes);
            } catch (UnsupportedEncodingException uee) {
                // shouldn't have gotten this far if "UTF-8" encoding isn't
                // available
                throw new AssertionError(uee);
            }
        }

        private String unobfuscate(byte[] obfuscatedBytes) {
            try {
                byte[] clearBytes = flipBytes(obfuscatedBytes);

                return new String(clearBytes, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                // shouldn't have gotten this far if "UTF-8" encoding isn't
                // available
                throw new AssertionError(uee);
            }
        }

        /**
         * XOR with 0xff inverts every bit and is its own inverse, so applying it twice returns the
         * input; for example, 0x41 becomes 0xBE and then 0x41 again.
         */
        private static byte[] flipBytes(byte[] bytes) {
            if (bytes == null) {
                return null;
            }
            byte[] flipped = new byte[bytes.length];
            // Simply flip the bits of each byte
            for (int i = 0; i < bytes.length; i++) {
                flipped[i] = bytes[i];
                // The compound XOR narrows back to byte implicitly, so no cast is needed.
                flipped[i] ^= 0xff;
            }
            return flipped;
        }

    }
}
