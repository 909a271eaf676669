/*
 * Holds one contact record with per-channel status for email, SMS and fax. Every member is a plain
 * field reached through a getter and setter with no logic linking them. Two constructors fill the
 * contact details, and the longer one also fills the id and the email status flags. The SMS and
 * fax status fields, the CBO integers, the Sondages values and the empty flags are set only
 * through setters after construction.
 */
package Bean;

public class CL_BeanData
{
    /**
     * Defaults to 0. Only the longer constructor and setID change it, so a record built by the
     * shorter constructor keeps 0.
     */
    private int m_iID               = 0;
    /**
     * Every String field starts as the empty string rather than null, so a getter returns "" until
     * the field is set. A constructor or setter given null stores null as passed.
     */
    private String m_sGroup         = "";
    private String m_sSociety       = "";
    private String m_sFirstName     = "";
    private String m_sLastName      = "";
    private String m_sAddress       = "";
    private String m_sPostalCode    = "";
    /**
     * No constructor fills this field, so it stays empty unless setDepartment is called.
     */
    private String m_sDepartment    = "";
    private String m_sTown          = "";
    private String m_sPhone         = "";
    private String m_sGSM           = "";
    private String m_sFax           = "";
    private String m_sEmail         = "";
    private String m_sOther         = "";

    /**
     * Email status booleans. The longer constructor sets all seven of them, while the shorter one
     * sets only m_bEmailHasError.
     */
    private boolean m_bEmailDeliveryFail        = false;
    private boolean m_bEmailStop                = false;
    private boolean m_bEmailHasError            = false;
    private boolean m_bEmailRead                = false;
    private boolean m_bEmailNotRead             = false;
    private boolean m_bEmailDeliveryReceipt     = false;
    /**
     * Each send date is kept as plain text. No parsing or format check is done in this class.
     */
    private String m_datEmailSend               = "";
    private boolean m_bEmailIsSent              = false;
    /**
     * The m_cbo integers are separate from the booleans of the same name. Setting one leaves the
     * other unchanged, and nothing here derives one from the other.
     */
    private int m_cboEmailSent                  = 0;
    private int m_cboEmailIsSent                = 0;
    private int m_cboEmailDeliveryFail          = 0;
    private int m_cboEmailStop                  = 0;
    private int m_cboEmailRead                  = 0;
    private int m_cboEmailNotRead               = 0;
    private int m_cboEmailDeliveryReceipt       = 0;
    private int m_cboEmailHasError              = 0;
    /**
     * Starts null, unlike m_sEmailSondages, which starts empty. The array and the String are
     * stored separately, and neither is built from the other.
     */
    private Object[][] m_oEmailSondages         = null;
    private String m_sEmailSondages             = "";

    /**
     * SMS status group, reachable only through setters since no constructor assigns it.
     */
    private boolean m_bSmsStop          = false;
    private String m_datSmsSend         = "";
    private int m_cboSmsSent            = 0;
    private boolean m_bSmsIsSent        = false;
    private boolean m_bSmsHasError      = false;
    private int m_cboSmsIsSent          = 0;
    private int m_cboSmsStop            = 0;
    private int m_cboSmsHasError        = 0;
    private Object[][] m_oSmsSondages   = null;
    private String m_sSmsSondages       = "";

    /**
     * Fax status group, also set only through setters. m_bFaxStop and the fax number m_sFax are
     * independent.
     */
    private boolean m_bFaxStop          = false;
    private String m_datFaxSend         = "";
    private int m_cboFaxSent            = 0;
    private boolean m_bFaxIsSent        = false;
    private boolean m_bFaxHasError      = false;
    private int m_cboFaxIsSent          = 0;
    private int m_cboFaxStop            = 0;
    private int m_cboFaxHasError        = 0;
    private Object[][] m_oFaxSondages  = null;
    private String m_sFaxSondages      = "";


    /**
     * These flags are separate from the email, GSM and fax strings. Calling setEmail with ""
     * leaves m_bEmailEmpty false; only setEmailEmpty changes it.
     */
    private boolean m_bEmailEmpty = false;
    private boolean m_bGsmEmpty  = false;
    private boolean m_bFaxEmpty  = false;


/**
 * Constructeur
 */
public CL_BeanData()
{
}
/**
 * Fills the contact fields and the email error flag. The id stays 0, the department stays empty
 * and every other status field keeps its default. _sCP goes to the postal code and _sMobile to the
 * GSM field.
 */
public CL_BeanData(String _sGroup, String _sSociety, String _sFirstName,
                    String _sLastName, String _sAddress, String _sCP,
                    String _sTown,  String _sPhone, String _sMobile,
                    String _sFax, String _sEmail, String _sOther, boolean _hasEmailError)
{
    m_sGroup        = _sGroup;
    m_sSociety      = _sSociety;
    m_sFirstName    = _sFirstName;
    m_sLastName     = _sLastName;
    m_sAddress      = _sAddress;
    m_sPostalCode   = _sCP;
    m_sTown         = _sTown;
    m_sEmail        = _sEmail;
    m_sPhone        = _sPhone;
    m_sGSM          = _sMobile;
    m_sFax          = _sFax;
    m_sOther        = _sOther;
    m_bEmailHasError= _hasEmailError;
}
/**
 * Uses the same contact mapping as the shorter constructor, plus the id. It then fills the email
 * status in parameter order: sent, send date, delivery fail, stop, error, delivery receipt, read
 * and not read. SMS and fax fields keep their defaults.
 */
public CL_BeanData(int _iID, String _sGroup, String _sSociety, String _sFirstName,
                    String _sLastName, String _sAddress, String _sCP,
                    String _sTown,  String _sPhone, String _sMobile,
                    String _sFax, String _sEmail, String _sOther,
                    boolean _isEmailIsSent, String _sEmailSendDate,
                    boolean _isEmailDeliveryFail, boolean _isEmailStop,
                    boolean _isEmailHasError, boolean _isEmailDeliveryReceipt,
                    boolean _isEmailRead, boolean _isEmailNotRead)
{
    m_iID                   = _iID;
    m_sGroup                = _sGroup;
    m_sSociety              = _sSociety;
    m_sFirstName            = _sFirstName;
    m_sLastName             = _sLastName;
    m_sAddress              = _sAddress;
    m_sPostalCode           = _sCP;
    m_sTown                 = _sTown;
    m_sPhone                = _sPhone;
    m_sGSM                  = _sMobile;
    m_sFax                  = _sFax;
    m_sEmail                = _sEmail;
    m_sOther                = _sOther;
    m_bEmailIsSent          = _isEmailIsSent;
    m_datEmailSend          = _sEmailSendDate;
    m_bEmailDeliveryFail    = _isEmailDeliveryFail;
    m_bEmailStop            = _isEmailStop;
    m_bEmailHasError        = _isEmailHasError;
    m_bEmailDeliveryReceipt = _isEmailDeliveryReceipt;
    m_bEmailRead            = _isEmailRead;
    m_bEmailNotRead         = _isEmailNotRead;
}
/**
 * Getter
 */
public int getID()                          { return m_iID; }
/**
 * Each getter returns the field exactly as stored, so null comes back only if a constructor or
 * setter stored it.
 */
public String getGroup()                    { return m_sGroup; }
public String getSociety()                  { return m_sSociety; }
public String getLastName()                 { return m_sLastName; }
public String getFirstName()                { return m_sFirstName; }
public String getAddress()                  { return m_sAddress; }
public String getPostalCode()               { return m_sPostalCode; }
public String getDepartment()               { return m_sDepartment; }
public String getTown()                     { return m_sTown; }
public String getPhone()                    { return m_sPhone; }
public String getGsm()                      { return m_sGSM; }
public boolean getGsmEmpty()                { return m_bGsmEmpty; }
public String getFax()                      { return m_sFax; }
public boolean getFaxEmpty()                { return m_bFaxEmpty; }
public String getEmail()                    { return m_sEmail; }
public boolean getEmailEmpty()              { return m_bEmailEmpty; }
public String getOther()                    { return m_sOther; }
public boolean getEmailDeliveryFail()       { return m_bEmailDeliveryFail; }
public boolean getEmailStop()               { return m_bEmailStop;}
public boolean getEmailRead()               { return m_bEmailRead; }
public boolean getEmailNotRead()            { return m_bEmailNotRead; }
public boolean getEmailDeliveryReceipt()    { return m_bEmailDeliveryReceipt; }
public boolean getEmailHasError()           { return m_bEmailHasError; }
public String getEmailSendDate()            { return m_datEmailSend; }
public boolean getEmailIsSent()             { return m_bEmailIsSent; }
public int getCBOEmailDeliveryFail()        { return m_cboEmailDeliveryFail; }
public int getCBOEmailStop()                { return m_cboEmailStop; }
public int getCBOEmailNotRead()             { return m_cboEmailNotRead; }
public int getCBOEmailRead()                { return m_cboEmailRead; }
public int getCBOEmailDeliveryReceipt()     { return m_cboEmailDeliveryReceipt; }
public int getCBOEmailHasError()            { return m_cboEmailHasError; }
public int getCBOEmailIsSent()              { return m_cboEmailIsSent; }
public int getCBOEmailSent()                { return m_cboEmailSent; }
/**
 * Returns the stored array itself rather than a copy, so changes a caller makes to it show up in
 * this record. It is null until setEmailSondages is called.
 */
public Object[][] getEmailSondages()        { return m_oEmailSondages; }
public String getEmailSondagesString()      { return m_sEmailSondages; }

public boolean getSmsStop()                 { return m_bSmsStop; }
public int getCBOSmsStop()                  { return m_cboSmsStop; }
public String getSmsSendDate()              { return m_datSmsSend; }
public boolean getSmsIsSent()               { return m_bSmsIsSent; }
public boolean getSmsHasError()             { return m_bSmsHasError; }
public int getCBOSmsHasError()              { return m_cboSmsHasError; }
public int getCBOSmsIsSent()                { return m_cboSmsIsSent; }
public int getCBOSmsSent()                  { return m_cboSmsSent; }
/**
 * Same as the email version: returns the stored array, or null until setSmsSondages is called.
 */
public Object[][] getSmsSondages()          { return m_oSmsSondages; }
public String getSmsSondagesString()        { return m_sSmsSondages; }

public boolean getFaxStop()                 { return m_bFaxStop; }
public int getCBOFaxStop()                  { return m_cboFaxStop; }
public String getFaxSendDate()              { return m_datFaxSend; }
public boolean getFaxIsSent()               { return m_bFaxIsSent; }
public boolean getFaxHasError()             { return m_bFaxHasError; }
public int getCBOFaxHasError()              { return m_cboFaxHasError; }
public int getCBOFaxIsSent()                { return m_cboFaxIsSent; }
public int getCBOFaxSent()                  { return m_cboFaxSent; }
/**
 * Returns the stored fax array, or null until setFaxSondages is called.
 */
public Object[][] getFaxSondages()          { return m_oFaxSondages; }
public String getFaxSondagesString()        { return m_sFaxSondages; }
/**
 * Setter
 */
public void setID(int _value)                           {this.m_iID = _value; }
/**
 * Setters assign the value with no check, so empty or null strings are accepted as given.
 */
public void setGroup(String _value)                     {this.m_sGroup = _value;}
public void setSociety(String _value)                   {this.m_sSociety = _value;}
public void setLastName(String _value)                  {this.m_sLastName = _value; }
public void setFirstName(String _value)                 {this.m_sFirstName = _value; }
public void setAddress(String _value)                   {this.m_sAddress = _value; }
public void setPostalCode(String _value)                {this.m_sPostalCode = _value; }
public void setDepartment(String _value)                {this.m_sDepartment = _value; }
public void setTown(String _value)                      {this.m_sTown = _value; }
public void setPhone(String _value)                     {this.m_sPhone = _value; }
public void setGsm(String _value)                       {this.m_sGSM = _value; }
/**
 * Changes only the flag. The GSM number in m_sGSM is untouched.
 */
public void setGsmEmpty(boolean _value)                 {this.m_bGsmEmpty = _value; }
public void setFax(String _value)                       {this.m_sFax = _value; }
public void setFaxEmpty(boolean _value)                 {this.m_bFaxEmpty = _value; }
public void setEmail(String _value)                     {this.m_sEmail = _value; }
public void setEmailEmpty(boolean _value)               {this.m_bEmailEmpty = _value; }
public void setOther(String _value)                     {this.m_sOther = _value; }
public void setEmailDeliveryFail(boolean _value)        {this.m_bEmailDeliveryFail = _value; }
public void setEmailStop(boolean _value)                {this.m_bEmailStop = _value; }
public void setEmailDeliveryReceipt(boolean _value)     {this.m_bEmailDeliveryReceipt = _value; }
public void setEmailRead(boolean _value)                {this.m_bEmailRead = _value; }
public void setEmailNotRead(boolean _value)             {this.m_bEmailNotRead = _value; }
public void setEmailHasError(boolean _value)            {this.m_bEmailHasError = _value; }
public void setEmailSendDate(String _value)             {this.m_datEmailSend = _value; }
public void setEmailIsSent(boolean _value)              {this.m_bEmailIsSent = _value;}
public void setCBOEmailStop(int _value)                 {this.m_cboEmailStop = _value; }
public void setCBOEmailDeliveryFail(int _value)         {this.m_cboEmailDeliveryFail = _value; }
public void setCBOEmailRead(int _value)                 {this.m_cboEmailRead = _value; }
public void setCBOEmailNotRead(int _value)              {this.m_cboEmailNotRead = _value; }
public void setCBOEmailDeliveryReceipt(int _value)      {this.m_cboEmailDeliveryReceipt = _value; }
/**
 * Keeps a reference to the given array without copying it. Later changes the caller makes to that
 * array affect this record, and the String form is not updated.
 */
public void setEmailSondages(Object[][] _value)         {this.m_oEmailSondages = _value; }
public void setEmailSondagesString(String _value)       {this.m_sEmailSondages = _value; }

public void setSmsSendDate(String _value)               {this.m_datSmsSend = _value; }
public void setSmsIsSent(boolean _value)                {this.m_bSmsIsSent = _value; }
public void setSmsStop(boolean _value)                  {this.m_bSmsStop = _value; }
public void setSmsHasError(boolean _value)              {this.m_bSmsHasError = _value; }
public void setCBOSmsStop(int _value)                   {this.m_cboSmsStop = _value; }
public void setCBOSmsSent(int _value)                   {this.m_cboSmsSent = _value; }
public void setCBOSmsHasError(int _value)               {this.m_cboSmsHasError = _value; }
public void setCBOEmailHasError(int _value)             {this.m_cboEmailHasError = _value; }
public void setCBOSmsIsSent(int _value)                 {this.m_cboSmsIsSent = _value; }
/**
 * setCBOEmailIsSent and setCBOEmailSent write two different fields, m_cboEmailIsSent and
 * m_cboEmailSent.
 */
public void setCBOEmailIsSent(int _value)               {this.m_cboEmailIsSent = _value; }
public void setCBOEmailSent(int _value)                 {this.m_cboEmailSent = _value; }
public void setSmsSondages(Object[][] _value)           {this.m_oSmsSondages = _value; }
public void setSmsSondagesString(String _value)         {this.m_sSmsSondages = _value; }

public void setFaxSendDate(String _value)               {this.m_datFaxSend = _value; }
public void setFaxIsSent(boolean _value)                {this.m_bFaxIsSent = _value; }
public void setCBOFaxIsSent(int _value)                 {this.m_cboFaxIsSent = _value; }
public void setFaxStop(boolean _value)                  {this.m_bFaxStop = _value; }
public void setFaxHasError(boolean _value)              {this.m_bFaxHasError = _value; }
public void setCBOFaxStop(int _value)                   {this.m_cboFaxStop = _value; }
public void setCBOFaxSent(int _value)                   {this.m_cboFaxSent = _value; }
public void setCBOFaxHasError(int _value)               {this.m_cboFaxHasError = _value; }
public void setFaxSondages(Object[][] _value)           {this.m_oFaxSondages = _value; }
public void setFaxSondagesString(String _value)          {this.m_sFaxSondages = _value; }
}
