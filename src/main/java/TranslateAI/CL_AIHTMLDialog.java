/*
 * Reuses the instruction dialog of CL_AITXTDialog with another title ID and overrides only apply.
 * As a result, OK runs the HTML editor's AI through the controller instead of the text editor's.
 */
package TranslateAI;

import Application.Controller.CL_Controller;

/**
 * Modal dialog of the HTML e-mail editor where the user writes the instruction sent to the AI
 * (a text to add, or the description of an image when the AI type is IMAGE). "%EMAIL%" in the
 * instruction stands for the HTML source of the e-mail. OK hides the dialog and lets the editor
 * run the AI and the translation; Cancel only hides it.
 */
public class CL_AIHTMLDialog extends CL_AITXTDialog {
  private static final long serialVersionUID = 7140395268841735290L;

  //constructeur
  public CL_AIHTMLDialog(CL_Controller _controller) {
    // Passes its own title ID to the protected constructor; the layout, buttons and instruction
    // field are shared.
    super(_controller, 392);
  }
  /** Runs the AI of the HTML e-mail editor. */
  @Override
  protected void apply() {
    m_controller.getEmailHTMLAddUpdateDlg().aiApply();
  }
}
