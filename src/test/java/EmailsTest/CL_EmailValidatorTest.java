package EmailsTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Support.CL_TestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The three checks of a contact's address. */
class CL_EmailValidatorTest {

  private static Process m_dnsmasq;
  private static String m_sOldDns;

  @BeforeAll
  static void startDns() throws Exception {
    m_dnsmasq = new ProcessBuilder("/usr/sbin/dnsmasq", "--keep-in-foreground", "--port=5354", "--listen-address=127.0.0.1",
        "--bind-interfaces", "--no-resolv", "--no-hosts", "--mx-host=mxtest.example,mail.mxtest.example,10").inheritIO().start();
    m_sOldDns = System.setProperty("dns.server", "dns://127.0.0.1:5354");
    // dnsmasq answers once it listens
    CL_TestSupport.waitUntil(() -> CL_EmailValidator.checkMxRecord("x@mxtest.example"), 10000);
  }

  @AfterAll
  static void stopDns() throws Exception {
    m_dnsmasq.destroy();
    m_dnsmasq.waitFor();
    if (m_sOldDns == null)
      System.clearProperty("dns.server");
    else
      System.setProperty("dns.server", m_sOldDns);
  }

  @Test
  void basicSyntaxRejectsNoOrSeveralAtEmptySidesAndBlanks() {
    assertTrue(CL_EmailValidator.checkBasicSyntax("a(b)@c"));
    for (String s : new String[] {"", "abc.fr", "@c.fr", "a@", "a@b@c.fr", "a b@c.fr", "a@c.fr\t"})
      assertFalse(CL_EmailValidator.checkBasicSyntax(s), s);
  }

  @Test
  void regexRejectsOtherCharactersAndBadDomains() {
    assertTrue(CL_EmailValidator.checkRegex("a.b_c%d+e-f@sub.my-host.museum"));
    for (String s : new String[] {"a(b@c.fr", "a@c", "a@c.f", "a@c.f2", "a@-c.fr", "a@c-.fr", "a@c..fr", "a@.c.fr", "@c.fr", "a@b@c.fr", "a b@c.fr"})
      assertFalse(CL_EmailValidator.checkRegex(s), s);
  }

  @Test
  void mxRecordFoundOnlyForTheDomainThatHasOne() {
    assertTrue(CL_EmailValidator.checkMxRecord("x@mxtest.example"));
    assertFalse(CL_EmailValidator.checkMxRecord("x@nomx.example"));
  }
}
