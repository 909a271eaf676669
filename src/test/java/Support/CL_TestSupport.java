/*
 * Helpers that let the UI tests drive the real program without a user. The program is launched
 * once per JVM through CL_Application.main and reached through its static controller field;
 * components are found by reflection on private field names and changed only through invokeAndWait
 * or invokeLater. Modal messages are found by scanning the open windows for a showing JDialog that
 * contains a JOptionPane, and every wait is a bounded poll through waitUntil. startDns and stopDns
 * go in pairs, since they share m_dnsmasq and the dns.server property.
 */
package Support;

import Application.CL_Application;
import Application.Controller.CL_Controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the program started once per test JVM through its own main, the Swing thread,
 * the modal messages answered as a user would, and the private fields of the frames.
 */
public final class CL_TestSupport {

  private CL_TestSupport() {
  }

  /** Starts the program through CL_Application.main, once, and returns its main window. */
  public static synchronized CL_Controller start() throws Exception {
    // synchronized, so two callers cannot launch the program twice; main runs on its own thread
    // and the join waits at most 120 s, after which m_controller is returned even if still null.
    if (CL_Application.m_controller == null) {
      Thread t = new Thread(() -> CL_Application.main(new String[0]));
      t.start();
      t.join(120000);
    }
    return CL_Application.m_controller;
  }

  /**
   * Set by startDns; stopDns needs a prior startDns.
   */
  private static Process m_dnsmasq = null;

  /** Starts dnsmasq on 127.0.0.1:5354 with an MX record for mxtest.example and points the MX check at it. */
  public static void startDns() throws Exception {
    // dnsmasq answers only the MX record given here: --no-resolv and --no-hosts keep it from
    // reading the host's resolver and hosts files.
    m_dnsmasq = new ProcessBuilder("/usr/sbin/dnsmasq", "--keep-in-foreground", "--port=5354", "--listen-address=127.0.0.1",
        "--bind-interfaces", "--no-resolv", "--no-hosts", "--mx-host=mxtest.example,mail.mxtest.example,10").inheritIO().start();
    System.setProperty("dns.server", "dns://127.0.0.1:5354");
    // dnsmasq answers once it listens
    waitUntil(() -> EmailsTest.CL_EmailValidator.checkMxRecord("x@mxtest.example"), 10000);
  }

  /** Stops the dnsmasq of startDns. */
  public static void stopDns() throws Exception {
    m_dnsmasq.destroy();
    // Blocks until the process has exited, so the port is free again for a later startDns.
    m_dnsmasq.waitFor();
    System.clearProperty("dns.server");
  }

  /**
   * Types the SMTP settings in the Parameters frame as a user would: SMTP on 127.0.0.1, the port,
   * account, password and sender given; SSL, reply-to, priority, receipt and read confirmation off.
   */
  public static void smtp(String _sFrom, String _sPort, String _sAccount, String _sPassword) throws Exception {
    // Reads the controller straight from CL_Application, so start must have run first.
    Object p = CL_Application.m_controller.getParametersDlg();
    String[][] texts = {{"m_txtFrom", _sFrom}, {"m_txtServerSMTP", "127.0.0.1"}, {"m_txtPortSMTP", _sPort},
        {"m_txtCompteSMTP", _sAccount}, {"m_txtPasseSMTP", _sPassword}};
    // Each row pairs a private field name with its text; every text is set in its own
    // invokeAndWait.
    for (String[] t : texts) {
      JTextField f = field(p, t[0]);
      edt(() -> f.setText(t[1]));
    }
    for (String c : new String[] {"m_chkIsReplyTo", "m_chkPriority", "m_chkReceipt", "m_chkConfirmRead", "m_chkSSLSMTP"}) {
      AbstractButton b = field(p, c);
      edt(() -> b.setSelected(false));
    }
    AbstractButton smtp = field(p, "m_rdbSMTP");
    edt(() -> smtp.setSelected(true));
  }

  /** Runs on the Swing thread and waits. */
  public static void edt(Runnable _r) throws Exception {
    // Blocks until the task has run; called from the Swing thread itself invokeAndWait throws an
    // Error, so these helpers are for test threads only.
    SwingUtilities.invokeAndWait(_r);
  }

  /** Reads on the Swing thread, where the frames change their documents (a focus gain reparses the HTML editor). */
  @SuppressWarnings("unchecked")
  public static <T> T read(java.util.function.Supplier<T> _s) throws Exception {
    // A one-element array carries the value out of the Runnable; the cast is unchecked, so a wrong
    // T fails only where the caller uses the result.
    Object[] value = new Object[1];
    edt(() -> value[0] = _s.get());
    return (T) value[0];
  }

  /** Clicks a button on the Swing thread without waiting: the click may open a modal message. */
  public static void click(AbstractButton _b) {
    // invokeAndWait would block the test until the modal message closed, leaving no thread to
    // answer it.
    SwingUtilities.invokeLater(_b::doClick);
  }

  /** Waits until the condition holds, fails after _lMs. */
  public static void waitUntil(BooleanSupplier _cond, long _lMs) throws InterruptedException {
    // The condition is checked first, so one already true returns at once; otherwise it is polled
    // every 50 ms and the deadline checked after each failed poll.
    long end = System.currentTimeMillis() + _lMs;
    while (!_cond.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("condition not met in " + _lMs + " ms");
      Thread.sleep(50);
    }
  }

  /**
   * Waits for a shown message (a dialog holding a JOptionPane), types _sInput in its text field
   * when not null, presses the button whose text is _sButton, and returns the message's texts.
   */
  public static String answer(String _sInput, String _sButton, long _lMs) throws Exception {
    long end = System.currentTimeMillis() + _lMs;
    while (System.currentTimeMillis() < end) {
      for (Window w : Window.getWindows()) {
        // A showing dialog counts as a message only if it holds a JOptionPane, so the program's
        // other dialogs are skipped.
        if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JOptionPane.class) != null) {
          JDialog d = (JDialog) w;
          StringBuilder sb = new StringBuilder();
          // Label texts are collected before any button is pressed, one per line, from the test
          // thread.
          texts(d, sb);
          edt(() -> {
            // With an input, the first text field found in the dialog gets it, so _sInput must be
            // null for a message without one.
            if (_sInput != null)
              find(d, JTextField.class).setText(_sInput);
            // Buttons match by exact text; if none matches, nothing is clicked and the wait below
            // fails after 5 s.
            for (AbstractButton b : all(d, AbstractButton.class, new java.util.ArrayList<>()))
              if (_sButton.equals(b.getText())) {
                b.doClick();
                return;
              }
          });
          waitUntil(() -> !d.isShowing(), 5000);
          return sb.toString();
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no message shown in " + _lMs + " ms");
  }

  /** Waits for a shown dialog that holds a component of that type, and returns the component. */
  public static <T> T shown(Class<T> _type) throws Exception {
    // all fills this list while scanning; the scan stops at the first showing dialog with a match,
    // so l only ever holds components of that one dialog.
    java.util.List<T> l = new java.util.ArrayList<>();
    waitUntil(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && all((JDialog) w, _type, l).size() > 0)
          return true;
      return false;
    }, 10000);
    return l.get(0);
  }

  /** Reads a private field of an object. */
  @SuppressWarnings("unchecked")
  public static <T> T field(Object _o, String _sName) throws Exception {
    // Starts at the runtime class and walks up the superclasses, so fields declared in a parent
    // frame are found; the first class that declares the name wins.
    Class<?> c = _o.getClass();
    while (c != null) {
      try {
        Field f = c.getDeclaredField(_sName);
        f.setAccessible(true);
        return (T) f.get(_o);
      } catch (NoSuchFieldException e) {
        c = c.getSuperclass();
      }
    }
    // Reached only once the walk has passed Object.
    throw new NoSuchFieldException(_sName);
  }

  /**
   * The first match of a depth-first walk in component order, or null when there is none.
   */
  private static <T> T find(Container _c, Class<T> _type) {
    java.util.List<T> l = all(_c, _type, new java.util.ArrayList<>());
    return l.isEmpty() ? null : l.get(0);
  }

  /**
   * Recurses into every Container, and every Swing component is one, so the whole tree is visited
   * in pre-order with matches appended to _l.
   */
  private static <T> java.util.List<T> all(Container _c, Class<T> _type, java.util.List<T> _l) {
    for (Component comp : _c.getComponents()) {
      if (_type.isInstance(comp))
        _l.add(_type.cast(comp));
      if (comp instanceof Container)
        all((Container) comp, _type, _l);
    }
    return _l;
  }

  /**
   * Collects only JLabel texts, each followed by a newline, in the same pre-order as all.
   */
  private static void texts(Container _c, StringBuilder _sb) {
    for (Component comp : _c.getComponents()) {
      if (comp instanceof javax.swing.JLabel)
        _sb.append(((javax.swing.JLabel) comp).getText()).append('\n');
      if (comp instanceof Container)
        texts((Container) comp, _sb);
    }
  }
}
