/*
 * Holds one email message as an index, a subject, a body text and an HTML flag, each read and
 * written through plain accessors.
 */
package Bean;

public class CL_BeanEmail
{
    private int m_iIndex       = 0;
    private String m_sObjet     = "";
    private String m_sTexte     = "";
    private boolean m_bIsHTML   = false;


/**
 * Constructeur
 */
public CL_BeanEmail()
{
}
/**
 * Leaves m_bIsHTML false. Only the four-argument constructor or setIsHTML sets it.
 */
public CL_BeanEmail(int _iIndex, String _sObjet, String _sText)
{
    m_iIndex = _iIndex;
    m_sObjet = _sObjet;
    m_sTexte = _sText;
}
public CL_BeanEmail(int _iIndex, String _sObjet, String _sText, boolean _bHTML)
{
    m_iIndex = _iIndex;
    m_sObjet = _sObjet;
    m_sTexte = _sText;
    m_bIsHTML = _bHTML;
}
/**
 * Getter
 */
public int getID()          { return m_iIndex; }
/**
 * getSubject reads the same field that setObjet writes.
 */
public String getSubject()  { return m_sObjet; }
public String getTexte()    { return m_sTexte; }
public boolean getIsHTML()  { return m_bIsHTML; }
/**
 * Setter
 */
public void setID(int _value)       { this.m_iIndex = _value; }
public void setObjet(String _value) { this.m_sObjet = _value; }
public void setTexte(String _value) { this.m_sTexte = _value; }
public void setIsHTML(boolean _value) { this.m_bIsHTML = _value; }
}
