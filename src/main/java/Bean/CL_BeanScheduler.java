/*
 * Holds one scheduled entry: an id, a date stored as text, a mail index, a test-email flag and a
 * shutdown flag. Entries are ordered by that date so a sort puts the earliest date first.
 */
package Bean;

import Constants.CL_Constants;

import java.text.ParseException;
import java.util.Date;

public class CL_BeanScheduler
    implements CL_Constants, Comparable<Object>
{
    private int m_iIndex            = 0;
    /**
     * Starts null. compareTo parses this text, so it has to be set to a date string the shared
     * format accepts before entries are compared.
     */
    private String m_dDate          = null;
    private int m_iSchedulerMailIndex = 0;
    private boolean m_bTestEmail    = false;
    private boolean m_bShutdown     = false;

/**
 * Getter
 */
public int getID()                      { return m_iIndex; }
public String getDate()                 { return m_dDate; }
public int getSchedulerMailIndex()        { return m_iSchedulerMailIndex; }
public boolean isTestEmail()            { return m_bTestEmail; }
public boolean getShutdown()            { return m_bShutdown; }

/**
 * Setter
 */
public void setID(int _value)           { this.m_iIndex = _value; }
public void setDate(String _value)      { this.m_dDate = _value; }
public void setSchedulerMailIndex(int _value){ this.m_iSchedulerMailIndex = _value; }
public void setTestEmail(boolean _value){ this.m_bTestEmail = _value; }
public void setShutdown(boolean _value) { this.m_bShutdown = _value; }

/**
 * Override
 */
    @Override
public int compareTo(Object o)
{
    Date date1 = null;
    Date date2 = null;

    try
    {
        date1 = DATEFORMATddMMyyyy.parse(((CL_BeanScheduler)o).getDate());
        date2 = DATEFORMATddMMyyyy.parse(this.getDate());
    }
    catch (ParseException e)
    {
        e.printStackTrace();
    }

    return date2.compareTo(date1);
}
}
