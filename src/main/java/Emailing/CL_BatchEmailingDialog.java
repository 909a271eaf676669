/*
 * Holds one flag, read through isBatchRunning(); the controller builds a single instance and hands
 * it out through getBatchEmailingDlg().
 */
package Emailing;

/**
 * Batch emailing state. The program holds no batch emailing (only the CL_BeanScheduler bean), so
 * nothing ever starts one: m_isBatchRunning is never set and isBatchRunning() always answers
 * false. CL_EmailingDialog asks it before shutting the computer down at the end of an emailing.
 */
public class CL_BatchEmailingDialog {

  /**
   * No code in this class writes the flag after its initial false.
   */
  private boolean m_isBatchRunning = false;

  /** @return true while a batch emailing runs. */
  public boolean isBatchRunning() {
    return m_isBatchRunning;
  }
}
