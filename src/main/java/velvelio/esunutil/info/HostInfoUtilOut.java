/*
 * Builds a field-delimited text message for a mail or SMS request and puts it on an ActiveMQ
 * queue, so that another host can deliver it. sendMessage checks the inputs and joins the fields
 * with split_Char. It then opens a pooled factory, connection, session and producer through
 * ActiveMQUtil, writes the message, and closes them in reverse order. The queue settings live in
 * static fields read when the class is initialized, and every call shares them. sendMail checks
 * the subject and hands addresses from getMailList to MailUtil.
 */
package velvelio.esunutil.info;

import velvelio.esunutil.mq.ActiveMQUtil;

import java.util.HashMap;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.pool.PooledConnectionFactory;

/**
 * 對外需透過另外一台主機發送之資訊
 * 
 */
public class HostInfoUtilOut extends HostInfo {

    /*
     * MQ訊息結構(各欄位以split_Char分隔)
     * 
     * 1 必填 1 字元 E=mail M=sms
     * 2 必填 1 字元 G=group S=single
     * 3 必填 群組或成員ID
     * 以下為MAIL訊息結構
     * 4 主旨 必填
     * 5 內容
     * 以下為SMS訊息結構
     * 4 簡訊內容 必填
     * 5 簡訊通道帳號
     * 6 簡訊通道密碼
     */

    public static String Name_Queue = "HostInfoUtilOut"; // MQ的Queue name

    /**
     * Fields are joined without escaping, so a receiver that splits on this sequence gets one
     * value per position only when no value contains the sequence.
     */
    public static String split_Char = "##@@##";

    /**
     * Read once at class initialization and shared by every call; changing the source values needs
     * a class reload.
     */
    private static String user = dmres.getString("hostInfoUtilOut_User"); // MQ的USER
    private static String password = dmres.getString("hostInfoUtilOut_Password"); // MQ的PASSWORD
    private static String url = dmres.getString("hostInfoUtilOut_Url"); // MQ的URL

    /**
     * Parsed with Integer.parseInt at class initialization, so a non-numeric value throws
     * NumberFormatException and the class fails to initialize.
     */
    private static int maximumActive = Integer.parseInt(dmres.getString("hostInfoUtilOut_maximumActive"));
    private static int maxConnections = Integer.parseInt(dmres.getString("hostInfoUtilOut_maxConnections"));
    private static int idleTimeout = Integer.parseInt(dmres.getString("hostInfoUtilOut_idleTimeout"));

    /**
     * 發送訊息(對外)
     * 
     * @param isSendMail
     *            是否為發送mail (true 發送mail;false 發送簡訊)
     * @param isGroup
     *            是否為群組 (true 群組;false 個人)
     * @param id
     *            群組或成員ID(可多筆以半型逗號分開)
     * @param subject
     *            信件主旨 (如果發送為mail則使用)
     * @param content
     *            信件內容 (如果發送為mail則使用)
     * @param smsContent
     *            簡訊內容 (如果發送為簡訊則使用)
     * @param smsID
     *            簡訊帳號 (如果發送為簡訊則使用)
     * @param smsPassWord
     *            簡訊密碼 (如果發送為簡訊則使用)
     * @return HashMap key為ID(可能為多筆),value為回覆值
     * @throws Exception
     */
    @Override
    protected HashMap<String, String> sendMessage(boolean isSendMail, boolean isGroup, String id, String subject,
            String content, String smsContent, String smsID, String smsPassWord) throws Exception {

        // Declared outside the try as null so the finally block closes only the resources that
        // were actually created.
        PooledConnectionFactory poolConnectionFactory = null;
        ActiveMQUtil activeMQUtil = new ActiveMQUtil();
        Connection connection = null;
        Session session = null;
        MessageProducer messageProducer = null;

        // key為ID(可能為多筆),value為回覆值
        HashMap<String, String> returnCodeList = new HashMap<String, String>();

        try {

            if (isSendMail) {

                if (id == null || id.equals("")) {
                    throw new Exception("未輸入群組或成員ID");
                }

                if (subject == null || subject.equals("")) {
                    throw new Exception("未輸入信件標題");
                }

                // Null content becomes empty because string concatenation would otherwise write
                // the text null into the message.
                if (content == null) {
                    content = "";
                }

            } else {

                if (id == null || id.equals("")) {
                    throw new Exception("未輸入群組或成員ID");
                }

                if (smsContent == null || smsContent.equals("")) {
                    throw new Exception("未輸入簡訊內文");
                }
            }

            // Example: mail, group, id "A,B" gives E##@@##G##@@##A,B, then subject and content are
            // appended; a comma-separated id stays one string and one map key.
            String pars = (isSendMail ? "E" : "M") + split_Char + (isGroup ? "G" : "S") + split_Char + id;

            if (isSendMail) {
                pars += (split_Char + subject + split_Char + content);
                returnCodeList.put(id, "996 傳送資料至MQ失敗");
            } else {
                // smsID and smsPassWord are not checked, so a null one is appended as the text
                // null.
                pars += (split_Char + smsContent + split_Char + smsID + split_Char + smsPassWord);
                returnCodeList.put(id, "ERROR 傳送資料至MQ失敗");
            }

            // 建PoolConnectionFactory
            poolConnectionFactory = activeMQUtil.getPoolConnectionFactory(user, password, url, maximumActive,
                    maxConnections, idleTimeout);

            // 建立連線
            connection = activeMQUtil.getMQConnection(poolConnectionFactory);

            // 建立session
            session = activeMQUtil.getMQSession(connection);

            // 取得發送物件
            messageProducer = activeMQUtil.getMessageProducer(session, Name_Queue, false);

            // 發送訊息
            TextMessage data = session.createTextMessage(pars);
            // The failure code put above is replaced below only after writeQ returns; an exception
            // from here propagates to the caller after the finally block runs.
            activeMQUtil.writeQ(messageProducer, data);

            if (isSendMail) {
                returnCodeList.put(id, "250 資料已傳送至MQ");
            } else {
                returnCodeList.put(id, "OK 資料已傳送至MQ");
            }

        } finally {
            // Closes in reverse order of creation: producer, session, connection, then the factory
            // is stopped; each is guarded because an earlier failure leaves the later ones null.
            if (messageProducer != null) {
                messageProducer.close();
            }
            if (session != null) {
                session.close();
            }
            if (connection != null) {
                connection.stop();
                connection.close();
            }
            if (poolConnectionFactory != null) {
                poolConnectionFactory.stop();
            }
        }

        // Holds exactly one entry, keyed by the whole id string.
        return returnCodeList;

    }

    /**
     * 寄送郵件(對外)
     * 
     * @param isGroup
     *            是否為群組 (true 群組;false 個人)
     * @param id
     *            群組或成員ID
     * @param subject
     *            信件主旨
     * @param content
     *            信件內容
     * @param attachFile
     *            附檔
     * @return MailUtil的回覆值
     * @throws Exception
     */
    @Override
    protected String sendMail(boolean isGroup, String id, String subject, String content, String[] attachFile)
            throws Exception {
        // Only the subject is checked here; id is passed on to getMailList as given.
        if (subject == null || subject.equals("")) {
            throw new Exception("未輸入信件標題");
        }

        if (content == null) {
            content = "";
        }

        // In this class getMailList returns null, and that value is passed as the recipient array
        // to MailUtil.sendMail.
        String[] mailAddress = getMailList(isGroup, id);

        return new MailUtil().sendMail(mailAddress, null, null, null, subject, content, attachFile);
    }

    /**
     * 取得群組/個人的收件mail地址(此處未實作,回傳null)
     * 
     * @param isGroup
     *            是否為群組 (true 群組;false 個人)
     * @param id
     *            群組或成員ID
     * @return mail地址清單
     * @throws Exception
     */
    @Override
    protected String[] getMailList(boolean isGroup, String id) throws Exception {
        return null;
    }

}
