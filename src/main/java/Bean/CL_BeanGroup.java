/*
 * Holds one GROUPS row, its ID and name, set once by the constructor and read through getters;
 * CL_Groups builds the list.
 */
package Bean;

/**
 * One group of contacts, made of an index and a name.
 */
public class CL_BeanGroup
{
    private int m_iID      = 0;
    private String m_sName = "";


/**
 * Constructeur
 */
public CL_BeanGroup(int _iID, String _sName)
{
    m_iID = _iID;
    m_sName = _sName;
}
/**
 * Getter
 */
public int getID()         { return m_iID; }
public String getName()    { return m_sName; }
}
