/*
 * Watches one or more directories for files left unmodified longer than a set number of minutes,
 * and sends a notice about them plus a later notice once they are gone. main takes either eight
 * parameters for one job, run on the calling thread, or a parameter file whose lines are split by
 * getArgs and each started as its own thread. run checks the parameters, then loops forever: it
 * rechecks files reported earlier, scans for newly overdue files, and sends one HTML message per
 * cycle. That message goes to the event monitor when configured, and otherwise by mail and to
 * group IDs. The set of reported paths is the only state kept between cycles.
 */
package velvelio.esunutil.info;

import velvelio.esunutil.DateUtil;
import velvelio.esunutil.io.IOUtil;
import velvelio.esunutil.monitor.SendEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 檔案滯留告警（通知）
 * 	防止檔案長時間滯留（逾時沒有動作）
 * 	程序將逾時的檔案資訊整理編排後，寄信通知相關人員，或整理成通知或事件通知監控系統
 *
 */
public class FilesRemainAlert extends Thread {
	/**
	 * Passed to SendEvent as the sending system's name for every event.
	 */
	private static String systemName = "FilesRemainAlert";
	/**
	 * The eight job parameters in the order printed by the usage text; run reads them by index.
	 */
	String[] args;
	public static void main(String[] args) {
		// Any count other than 1 or 8 prints the usage text and ends the process.
		if ((args.length != 1) && (args.length !=  8)) {
			IOUtil.printInfo("參數設定數量錯誤");
			IOUtil.printInfo("需 8 個參數，如下：");
			IOUtil.printInfo("args[0]根目錄，可直接使用磁碟機代號，如【D:\\】");
			IOUtil.printInfo("args[1]次目錄，逗號隔開；可使用正則式，分號隔開");
			IOUtil.printInfo("args[2]檔案處理【滯留時間】，單位:分鐘");
			IOUtil.printInfo("args[3]檔案滯留【檢核間隔】，單位:分鐘");
			IOUtil.printInfo("args[4]檔案滯留《通知信箱》或《通知群組ID》，逗號隔開");
			IOUtil.printInfo("args[5]檔案滯留【異常】是否優先傳送警訊系統，警訊代碼/N");
			IOUtil.printInfo("args[6]檔案滯留【異常】通知主旨，如【檔案滯留異常通知】");
			IOUtil.printInfo("args[7]檔案處理【正常】通知主旨，如【檔案滯留回復通知】");
			
			IOUtil.printInfo("或需 1 個參數，如下：");
			IOUtil.printInfo("args[0]參數檔絕對路徑，如【D:\\config.txt】");
			
			IOUtil.printInfo("參數檔案內容設定同8個參數設定方式，範例如下:");
			IOUtil.printInfo("第一行：D:\\ test1,test2,test3 10 10 PC_Team N 【檔案滯留異常通知】 【檔案滯留回復通知】");
			IOUtil.printInfo("第二行：D:\\ test4,test5,\"test6 test6\" 10 20 PC_Team N 【檔案滯留異常通知】 【檔案滯留回復通知】");
			IOUtil.printInfo("第Ｎ行：args[0] args[1] args[2] args[3] args[4] args[5] args[6] args[7]");
			
			System.exit(0);
		}//end of if ((args.length != 1) && (args.length != 8)) {
		
		if (args.length == 1) {
			if (new File(args[0]).isFile()) {
				FileReader fr = null;
				BufferedReader br = null;
				try {
					fr = new FileReader(new File(args[0]));
					br = new BufferedReader(fr);
					String data = "";
					// Each line is one job; a line that does not split into exactly eight tokens
					// is logged and skipped, and later lines still start.
					while ((data = br.readLine()) != null) {
						String[] newArgs = getArgs(data);
						if (newArgs.length == 8) {
							IOUtil.printInfo("啟動作業：" + data);
							// start() runs each job's endless loop on its own thread, one second
							// apart. Because run calls System.exit on bad settings, one wrong line
							// stops the process and every job already started.
							new FilesRemainAlert(getArgs(data)).start();
							Thread.sleep(1000);
							IOUtil.printInfo("=========================================================");
						} else {
							IOUtil.printInfo("啟動異常：" + data);
						}//end of if (newArgs.length == 8) {
					}
				} catch(Exception ex) {
					// A read error ends the whole process, including jobs already started from
					// earlier lines.
					IOUtil.printInfo("參數檔案讀取錯誤：【" + args[0] + "】");
					ex.printStackTrace();
					System.exit(0);
				} finally {
					try {br.close();} catch(Exception e) {}
					try {fr.close();} catch(Exception e) {}
				}//end of try {
			} else {
				IOUtil.printInfo("參數檔案不存在：【" + args[0] + "】");
				System.exit(0);
			}//end of if(isFile()) {
		} else if (args.length == 8) {
			// With eight arguments run is called directly, so the single job occupies the main
			// thread instead of starting a new one.
			new FilesRemainAlert(args).run();
		}//end of if (args.length == 1) {
	}

	/**
	 * Only keeps the parameter array; nothing is checked until run.
	 */
	public FilesRemainAlert(String[] args) {
		this.args = args;
	}
	
	@Override
	public void run() {
		//=====================第一部分為參數的解析=============================//
		File rootDir = new File(args[0]);
		// Every configuration error in run calls System.exit, which ends the whole JVM, not just
		// this thread.
		if (!rootDir.exists() || !rootDir.isDirectory()) {
			IOUtil.printInfo("根目錄資料夾路徑錯誤");
			System.exit(0);
		}//end of if (!rootDir.exists() || !rootDir.isDirectory()) {
		
		ArrayList<File> subDir = new ArrayList<File>();
		ArrayList<String> subDirRegex = new ArrayList<String>();
		// Example: "in,out;.+\.csv" gives two entries: in with the default regex ".+" (any
		// non-empty name) and out limited to names matching ".+\.csv".
		String[] dirList = args[1].split("[,]");
		for (int i = 0; i < dirList.length; i++) {
			File tempDir;
			String tempDirRegex;
			//如果存在正則分號，則分割
			if (dirList[i].contains(";")) {
				String[] temp = dirList[i].split("[;]");
				if ((temp == null) || (temp.length != 2) || temp[1].equals("")) {
					IOUtil.printInfo("次目錄與其正則式設定錯誤：" + dirList[i]);
					System.exit(0);
				}
				// The subdirectory is appended to the root's absolute path, with a separator added
				// unless the entry already begins with one.
				tempDir = new File(rootDir.getAbsolutePath() + (temp[0].startsWith(File.separator)?temp[0]:File.separator + temp[0]));
				tempDirRegex = temp[1];
			} else {
				tempDir = new File(rootDir.getAbsolutePath() + (dirList[i].startsWith(File.separator)?dirList[i]:File.separator + dirList[i]));
				tempDirRegex = ".+";
			}//end of if (dirList[i].contains(";")) {
			
			// Each subdirectory must exist at start-up; one that disappears later is reported in
			// each cycle instead.
			if (tempDir.isDirectory()) {
				subDir.add(tempDir);
				subDirRegex.add(tempDirRegex);
			} else {
				IOUtil.printInfo("次目錄不存在或非目錄：" + tempDir.getAbsolutePath());
				System.exit(0);
			}//end of if (tempDir.isDirectory()) {
		}//end of for(int i = 0; i < dirList.length; i++) {
		if ((subDir.size() == 0) || (subDir.size() != subDirRegex.size())) {
			IOUtil.printInfo("請正確設定次目錄清單");
			System.exit(0);
		}//end of if (subDir.size() == 0) {
		
		long remainTime = 0;
		long sleepTime = 0;
		try {
			// Minutes become milliseconds: "10" gives 600000. A non-numeric value exits.
			remainTime = Long.parseLong(args[2]) * 60 * 1000;
			sleepTime = Long.parseLong(args[3]) * 60 * 1000;
		} catch(Exception ex) {
			IOUtil.printInfo("檢核間隔時間格式錯誤");
			System.exit(0);
		}//end of try {
		
		String[] mailList = args[4].split("[,]");
		// Splitting an empty string yields one empty element, so the equals check is what catches
		// an empty list.
		if ((args[4].equals("")) || (mailList.length == 0)) {
			IOUtil.printInfo("請輸入異常通知信箱位址或通知群組ID");
			System.exit(0);
		}//end of if ((args[4].equals("")) || (mailList.length == 0)) {
		ArrayList<String> mailArrayList = new ArrayList<String>();
		String hostInfoIDList = "";
		
		String eventID = args[5];
		// Any value other than N, in any case, turns on event sending, and the value itself is the
		// event code.
		boolean isSendEventMonitor = !eventID.toUpperCase().equalsIgnoreCase("N");
		if (isSendEventMonitor) {
			IOUtil.printInfo("將優先傳送警訊監控系統，警訊代碼：" + eventID);
		}//end of if (isSendEventMonitor) {
		boolean isSuccessSendEvent = false;

		IOUtil.printInfo("您設定的通知對象如下:");
		// Entries MailUtil accepts as addresses go to the mail list; everything else is a group
		// ID, collected as ",A,B" and trimmed below to "A,B".
		for (int i = 0; i < mailList.length; i++) {
			if (MailUtil.isMailAddress(mailList[i])) {
				mailArrayList.add(mailList[i]);
				IOUtil.printInfo("	信箱位址:" + mailList[i]);
			} else {
				hostInfoIDList += "," + mailList[i];
				IOUtil.printInfo("	通知群組:" + mailList[i]);
			}//end of if (MailUtil.isMailAddress(mailList[i])) {
		}//end of for (int i = 0; i < mailList.length; i++) {
		if (!hostInfoIDList.equals("")) {
			hostInfoIDList = hostInfoIDList.substring(1);
		}//end of if (!hostInfoIDList.equals("")) {
		// mailList now holds only addresses and may be empty, in which case mail is skipped every
		// cycle.
		mailList = mailArrayList.toArray(new String[mailArrayList.size()]);
		
		String subjectAlert = args[6];
		String subjectOK = args[7];
		
		String notRemainFilesList = null;
		String remainFilesList = null;
		String hisRemainFilesList = null;
		File[] fileList = null;
		Calendar calendar = null;
		// Canonical paths of files already reported. A path stays until its file no longer exists,
		// so each overdue file is announced once and then listed as still pending in later
		// messages.
		Set<Object> mailedFileSet = new HashSet<Object>();
		Object[] mailedFileArray = null;
		
		//=====================以下為服務啟動後的正文=============================//
		MailUtil mailUtil = new MailUtil();
		HostInfoUtil hostInfoUtil = new HostInfoUtil();
		String paramKeySubject = "subject";
		String paramKeyContent = "content";
		String returnCode;
		HashMap<String, String> returnCodeHashMap;
		Iterator<Map.Entry<String, String>> iter;
		Map.Entry<String, String> entry;
		TreeMap<String, String> paramsMap = null;
		while (true) {
			try {
				// Rebuilt every cycle: remainFilesList holds newly overdue files,
				// hisRemainFilesList earlier ones still present, notRemainFilesList earlier ones
				// now gone.
				remainFilesList = "";
				notRemainFilesList = "";
				hisRemainFilesList = "";
				isSuccessSendEvent = false;
				calendar = new GregorianCalendar();
				// Looping over a snapshot array lets entries be removed from the set inside the
				// loop.
				mailedFileArray = mailedFileSet.toArray();
				for (int i = 0; i < mailedFileArray.length; i++) {
					File tempFile = new File((String)mailedFileArray[i]);
					if (!tempFile.exists()) {
						notRemainFilesList += "　　　　【" + mailedFileArray[i] + "】<br>";
						mailedFileSet.remove(mailedFileArray[i]);
					} else {
						hisRemainFilesList += "　　　　【" + mailedFileArray[i] + "】最後修改時間：" + DateUtil.fmtTimestamp(new Timestamp(tempFile.lastModified()), "/", ":", " ", 3) + "<br>";
					}//end of if (tempFile.exists()) {
				}//end of for(int i = 0; i < mailedFileArray.length; i++) {
				for (int i = 0; i < subDir.size(); i++) {
					// listFiles returns null when the directory has gone or cannot be read. That is
					// reported in the message, and the other directories are still scanned.
					fileList = subDir.get(i).listFiles();
					if (fileList == null) {
						remainFilesList += "【異常狀況：次目錄不存在或無法讀取：" + subDir.get(i).getAbsolutePath() + "】<br>";
						continue;
					}//end of if (fileList == null) {
					// The regex is not checked at start-up; an invalid one throws here every cycle
					// and the exception text becomes the alert body.
					Pattern pattern = Pattern.compile(subDirRegex.get(i));
					for (int fileCount = 0; fileCount < fileList.length; fileCount++) {
						long modify = fileList[fileCount].lastModified();
						// A file counts when it is a regular file matching the regex, was last
						// modified before now minus remainTime, and is not already in the set.
						// Example with 10 minutes at 12:00: modified at 11:49 counts, at exactly
						// 11:50 it does not.
						if (!fileList[fileCount].isFile() || !fileList[fileCount].exists() || !IOUtil.isFileNameMatch(pattern, fileList[fileCount].getName(), true)) {
							//=== 未存在、非檔案、不符合正則式，不採計
						} else if (modify >= (calendar.getTimeInMillis() - remainTime)) {
							//=== 未逾時，不採計
						} else if (mailedFileSet.contains(fileList[fileCount].getCanonicalPath())) {
							//=== 已經加入通知名單，不再採計
						} else if (!fileList[fileCount].exists()) {
							//=== 檔案已不存在，不採計
						} else {
							//=== 符合，加入通知清單
							mailedFileSet.add(fileList[fileCount].getCanonicalPath());
							remainFilesList += "　　　　【" + fileList[fileCount].getCanonicalPath() + "】最後修改時間：" + DateUtil.fmtTimestamp(new Timestamp(modify), "/", ":", " ", 3) + "<br>";
						}//end of if (!fileList[fileCount].isFile() || !IOUtil.isFileNameMatch(pattern, fileList[fileCount].getName(), true)) {
					}//end of for (int fileCount = 0; fileCount < fileList.length; fileCount++) {
				}//end of for (int i = 0; i < subDir.size() ; i++) {
			} catch(Exception ex) {
				// The error text is placed in front of what was collected so far; a non-empty
				// remainFilesList makes this cycle send with the alert subject.
				remainFilesList = "【異常狀況：" + ex.getMessage() + "】<br>" + remainFilesList;
				IOUtil.printInfo("發生異常狀況：" + ex.getMessage());
			} finally {
				// A message goes out only when there are new overdue files or an error, or earlier
				// files have gone; files still pending from earlier cycles send nothing on their
				// own.
				if (!remainFilesList.equals("") || !notRemainFilesList.equals("")) {
					String subject;
					// The alert subject wins when the cycle has both new and cleared files; the OK
					// subject is used only when every entry is a cleared file.
					if (!remainFilesList.equals("")) {
						remainFilesList = "本次檔案滯留過久清單：逾時 " + args[2] + " 分鐘未處理<br>" + remainFilesList + "<br><br>";
						subject = subjectAlert;
					} else {
						subject = subjectOK;
					}//end of if (!remainFilesList.equals("")) {
					if (!hisRemainFilesList.equals("")) {
						hisRemainFilesList = "前次檔案滯留過久且未處理清單：<br>" + hisRemainFilesList + "<br><br>";
					}//end of if (!hisRemainFilesList.equals("")) {
					if (!notRemainFilesList.equals("")) {
						notRemainFilesList = "前次檔案滯留過久而已處理清單：<br>" + notRemainFilesList + "<br><br>";
					}//end of if (!notRemainFilesList.equals("")) {
					
					// The event monitor gets alert messages only, so an OK-only message always
					// goes by mail and group.
					if (isSendEventMonitor && !remainFilesList.equals("")) {
						try {
							paramsMap = new TreeMap<String, String>();
							paramsMap.put(paramKeySubject, subject);
							paramsMap.put(paramKeyContent, "<font color=#FF0000>" + remainFilesList + hisRemainFilesList + "</font>" + "<font color=#007700>" + notRemainFilesList + "</font>");
							isSuccessSendEvent = new SendEvent().sendEvent(eventID, systemName, paramsMap);
							if (isSuccessSendEvent) {
								IOUtil.printInfo("警訊傳送成功。");
							} else {
								IOUtil.printInfo("警訊傳送失敗。");
							}//end of if (isSuccessSendEvent) {
						} catch(Exception e) {
							IOUtil.printInfo("警訊傳送異常:" + e.toString());
						}//end of try {
					}//end of if (isSendEventMonitor && !remainFilesList.equals("")) {
					
					// Mail and group sends are skipped only when the event was accepted; they run
					// when it failed, threw, or was not attempted.
					if (!isSuccessSendEvent) {
						if (mailList.length > 0) {
							returnCode = mailUtil.sendMail(mailList,
										   null,
										   null,
										   null,
										   subject,
										   "<font color=#FF0000>" + remainFilesList + hisRemainFilesList + "</font>" + "<font color=#007700>" + notRemainFilesList + "</font>",
										   null);
							IOUtil.printInfo("郵件通知" + (MailUtil.isSuccessToSend(returnCode)?"成功:":"失敗:") + returnCode);
						}//end of if (mailList.length > 0) {
						if (!hostInfoIDList.equals("")) {
							try {
								// Each entry of the returned map is logged using the same success
								// check as the mail return code.
								returnCodeHashMap = hostInfoUtil.sendMailToGroupUser(hostInfoIDList, subject, "<font color=#FF0000>" + remainFilesList + hisRemainFilesList + "</font>" + "<font color=#007700>" + notRemainFilesList + "</font>");
								iter = returnCodeHashMap.entrySet().iterator();
								while (iter.hasNext()) {
									entry = iter.next();
									IOUtil.printInfo("群組通知" + (MailUtil.isSuccessToSend(entry.getValue())?"成功:":"失敗:") + "(" + hostInfoIDList + ")" + entry.getValue());
								}//end of while (iter.hasNext()) {
							} catch(Exception e) {
								IOUtil.printInfo("群組通知失敗:(" + hostInfoIDList + ")" + e.toString());
							}//end of try {
						}//end of if (!hostInfoIDList.equals("")) {
					}//end of if (!isSuccessSendEvent) {
					
					IOUtil.printInfo("本次通知內容如下:");
					// "<br><br>" is replaced first so each double break becomes a single line
					// break in the log.
					IOUtil.printInfo((remainFilesList + hisRemainFilesList + notRemainFilesList).replace("<br><br>", "\r\n").replace("<br>", "\r\n"));
				}//end of if (!remainFilesList.equals("") || !notRemainFilesList.equals("")) {
				
				// The sleep is in finally, so a failed cycle still waits the full interval before
				// the next scan.
				try {Thread.sleep(sleepTime);} catch(Exception e) {}
			}//end of try {
		}//end of while (true) {
	}
	
	/**
	 * Splits a parameter-file line on spaces while keeping spaces inside double quotes, then drops
	 * the quotes. Spaces become "#@#", each quoted segment has its markers turned back into
	 * spaces, and the line is split on the marker. Example: D:\ test4,"test6 test6" 10 gives
	 * "D:\", "test4,test6 test6" and "10". Two adjacent spaces give an empty token, which changes
	 * the count and makes main skip the line.
	 */
	public static String[] getArgs(String msg) throws Exception {
		msg = msg.replaceAll("[ ]", "#@#");
		Pattern pattern = Pattern.compile("\"[^\"]*\"");
		Matcher matcher = pattern.matcher(msg);
		// find(i) searches the unchanged original string from the end of the previous quote, so
		// quotes pair up left to right.
		for(int i = 0; matcher.find(i); i = matcher.end()) {
			String groupStr = matcher.group();
			// replace changes every identical quoted segment in msg, not only this match.
			msg = msg.replace(groupStr, groupStr.replaceAll("[#][@][#]", " "));
		}//end of for(int i = 0; matcher.find(i); i = matcher.end()) {
		return msg.replaceAll("[\"]", "").split("[#][@][#]");
	}
}
