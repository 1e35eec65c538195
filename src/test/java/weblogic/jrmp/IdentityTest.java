/*
 * Checks that calls through a context carrying a principal run as that user on the server, and
 * that the credential object keeps its secret out of toString and serialized form.
 */
package weblogic.jrmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.Principal;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.security.auth.Subject;

import org.junit.Test;

import weblogic.rmi.extensions.server.ServerHelper;

public class IdentityTest {

  public interface WhoAmI extends Remote {
    String whoAmI() throws RemoteException;
  }

  static class WhoAmIImpl implements WhoAmI {
    public String whoAmI() {
      // The names of the call's Subject principals are concatenated, so one user "alice" gives
      // "alice".
      StringBuilder names = new StringBuilder();
      for (Principal p : Subject.getSubject(AccessController.getContext()).getPrincipals()) {
        names.append(p.getName());
      }
      return names.toString();
    }
  }

  static WhoAmI lookup(String user, String password) throws Exception {
    Hashtable<String, Object> env = ContextTest.env(ContextTest.serverURL());
    if (user != null) {
      env.put(javax.naming.Context.SECURITY_PRINCIPAL, user);
      env.put(javax.naming.Context.SECURITY_CREDENTIALS, password);
    }
    return (WhoAmI) new InitialContext(env).lookup("whoAmI");
  }

  @Test
  public void callRunsAsTheContextsUser() throws Exception {
    // Called for its effect only; the port value is not used.
    TestServer.port();
    WhoAmIImpl whoAmI = new WhoAmIImpl();
    ServerHelper.exportObject(whoAmI);
    new InitialContext().rebind("whoAmI", whoAmI);

    assertEquals("alice", lookup("alice", "secret").whoAmI());
    try {
      // The lookup itself sends no credential, since Context.authenticated only rewraps the stub,
      // so the wrong password surfaces on the call.
      lookup("alice", "wrong").whoAmI();
      fail();
    } catch (SecurityException expected) {
      assertTrue(expected.getMessage().startsWith("User failed to be authenticated: "));
    }
    // Without a principal the stub is returned unchanged and the call has no user name.
    assertEquals("", lookup(null, null).whoAmI());
  }

  @Test
  public void credentialIsObfuscatedAndNeverPrinted() throws Exception {
    SecurityContextInfo info = new SecurityContextInfo("alice", "secret");
    assertEquals("secret", info.getCredential());
    assertFalse(info.toString().contains("secret"));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(info);
    }
    // ISO-8859-1 maps each byte to one character, so any plain-text copy of the password in the
    // stream would show up as a substring.
    assertFalse(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).contains("secret"));
  }
}
