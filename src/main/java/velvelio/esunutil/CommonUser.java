/*
 * Holds one staff directory record as plain mutable fields: identifiers, Chinese name, section and
 * department codes with their descriptions, contact details, position and employment status. Every
 * accessor pair only stores or returns its field, with no checks, conversion or copying, so
 * callers may fill it in any order and read back exactly what they set. String fields start as
 * null and the single int field starts at 0 until set.
 */
package velvelio.esunutil;

public class CommonUser {
    private String EMNO;// 用戶工號
    private String USRID;// 用戶ID
    private String ADACC;// Active directory帳號
    private String EMCNM;// 用戶中文姓名
    private String SECT;// 用戶部門代號
    private String SECT_INFO;// 組別說明
    private String DEPT;// 處別代號
    private String DEPT_INFO;// 單位名稱
    private String EXPNO;// 分機號碼
    private String TWSID;// 本國人ID
    private String CELL;// 行動電話
    private String EMAIL;// EMAIL
    private String PSRK1;// 職位代號
    private String PSNM;// 職位名稱
    private String CDSTS;// 在職狀態 E-在職 L-離職 S-留職
    /**
     * Being an int, this reads 0 on a fresh object, which under the rule above means not departed
     * or on leave until a setter says otherwise.
     */
    private int DTREL;// 離職日期(ST=S或L) 值為'0' 表示尚未離職/留職

    // ADACC
    public String getADACC() {
        return ADACC;
    }

    public void setADACC(String aDACC) {
        ADACC = aDACC;
    }

    // CDSTS
    public String getCDSTS() {
        return CDSTS;
    }

    public void setCDSTS(String cDSTS) {
        // Any string is accepted here; nothing checks it against the E, L and S codes or keeps it
        // in step with DTREL.
        CDSTS = cDSTS;
    }

    // CELL
    public String getCELL() {
        return CELL;
    }

    public void setCELL(String cELL) {
        CELL = cELL;
    }

    // DEPT
    public String getDEPT() {
        return DEPT;
    }

    public void setDEPT(String dEPT) {
        DEPT = dEPT;
    }

    // DEPT_INFO
    public String getDEPT_INFO() {
        return DEPT_INFO;
    }

    public void setDEPT_INFO(String dEPT_INFO) {
        DEPT_INFO = dEPT_INFO;
    }

    // DTREL
    public int getDTREL() {
        return DTREL;
    }

    /**
     * No date format or range is enforced, and a nonzero value is not tied to CDSTS being L or S.
     */
    public void setDTREL(int dTREL) {
        DTREL = dTREL;
    }

    // EMCNM
    public String getEMCNM() {
        return EMCNM;
    }

    public void setEMCNM(String eMCNM) {
        EMCNM = eMCNM;
    }

    // EMNO
    public String getEMNO() {
        return EMNO;
    }

    public void setEMNO(String eMNO) {
        EMNO = eMNO;
    }

    // EXPNO
    public String getEXPNO() {
        return EXPNO;
    }

    public void setEXPNO(String eXPNO) {
        EXPNO = eXPNO;
    }

    // PSNM
    public String getPSNM() {
        return PSNM;
    }

    public void setPSNM(String pSNM) {
        PSNM = pSNM;
    }

    // PSRK1
    public String getPSRK1() {
        return PSRK1;
    }

    public void setPSRK1(String pSRK1) {
        PSRK1 = pSRK1;
    }

    // SECT
    public String getSECT() {
        return SECT;
    }

    public void setSECT(String sECT) {
        SECT = sECT;
    }

    // SECT_INFO
    public String getSECT_INFO() {
        return SECT_INFO;
    }

    public void setSECT_INFO(String sECT_INFO) {
        SECT_INFO = sECT_INFO;
    }

    // TWSID
    public String getTWSID() {
        return TWSID;
    }

    public void setTWSID(String tWSID) {
        TWSID = tWSID;
    }

    // USRID
    public String getUSRID() {
        return USRID;
    }

    public void setUSRID(String uSRID) {
        USRID = uSRID;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String eMAIL) {
        EMAIL = eMAIL;
    }
}
