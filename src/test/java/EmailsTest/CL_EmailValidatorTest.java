/*
 * Tests the three static address checks of CL_EmailValidator on fixed inputs: a basic shape check,
 * a stricter pattern check, and an MX lookup run against the DNS server that CL_TestSupport starts
 * before the tests and stops after them.
 */
package EmailsTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Support.CL_TestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The three checks of a contact's address. */
class CL_EmailValidatorTest {

  @BeforeAll
  static void startDns() throws Exception {
    CL_TestSupport.startDns();
  }

  @AfterAll
  static void stopDns() throws Exception {
    CL_TestSupport.stopDns();
  }

  @Test
  void basicSyntaxRejectsNoOrSeveralAtEmptySidesAndBlanks() {
    // Parentheses and a missing dot pass, since this check looks only at the @ count, non-empty
    // sides and blanks, a tab included.
    assertTrue(CL_EmailValidator.checkBasicSyntax("a(b)@c"));
    for (String s : new String[] {"", "abc.fr", "@c.fr", "a@", "a@b@c.fr", "a b@c.fr", "a@c.fr\t"})
      assertFalse(CL_EmailValidator.checkBasicSyntax(s), s);
  }

  @Test
  void regexRejectsOtherCharactersAndBadDomains() {
    // The pattern allows . _ % + - in the local part, hyphens inside domain labels and a long
    // top-level label.
    assertTrue(CL_EmailValidator.checkRegex("a.b_c%d+e-f@sub.my-host.museum"));
    // Refused: a parenthesis, no dot, a one-letter or digit-bearing last label, a label starting
    // or ending with a hyphen, and an empty label.
    for (String s : new String[] {"a(b@c.fr", "a@c", "a@c.f", "a@c.f2", "a@-c.fr", "a@c-.fr", "a@c..fr", "a@.c.fr", "@c.fr", "a@b@c.fr", "a b@c.fr"})
      assertFalse(CL_EmailValidator.checkRegex(s), s);
  }

  @Test
  void mxRecordFoundOnlyForTheDomainThatHasOne() {
    // The test DNS is expected to answer with an MX record for mxtest.example and none for
    // nomx.example.
    assertTrue(CL_EmailValidator.checkMxRecord("x@mxtest.example"));
    assertFalse(CL_EmailValidator.checkMxRecord("x@nomx.example"));
  }
}
