/*
 * Holds one ATTACHEDFILES row as a fixed value: the constructor sets all five fields, and only
 * getters follow. CL_AttachedFiles builds it from query results and reads it back when inserting.
 */
package Bean;

/**
 * One file attached to an e-mail. An HTML one is an image embedded in the text: m_sHTMLSend is
 * then the reference that replaces its source when the e-mail is sent.
 */
public class CL_BeanAttachedFile
{
    /**
     * The constructor always overwrites these initial values, so a NULL column read by
     * CL_AttachedFiles arrives as null, not "".
     */
    private int m_iID              = 0;
    private int m_iEmailID         = 0;
    private String m_sAttachedFile = "";
    private boolean m_bIsHTML      = false;
    private String m_sHTMLSend     = "";


/**
 * Constructeur
 */
public CL_BeanAttachedFile(int _iID, int _iEmailID, String _sAttachedFile, boolean _bIsHTML, String _sHTMLSend)
{
    m_iID = _iID;
    m_iEmailID = _iEmailID;
    m_sAttachedFile = _sAttachedFile;
    m_bIsHTML = _bIsHTML;
    m_sHTMLSend = _sHTMLSend;
}
/**
 * Getter
 */
public int getID()                { return m_iID; }
public int getEmailID()           { return m_iEmailID; }
public String getAttachedFile()   { return m_sAttachedFile; }
public boolean getIsHTML()        { return m_bIsHTML; }
public String getHTMLSend()       { return m_sHTMLSend; }
}
