/*
 * Runs a polling client that connects to a sender, sends the shared ID and password, and receives
 * at most one file per connection into a root directory. main repeatedly calls doService until it
 * returns false or throws, then sleeps before trying again. doService reads one reply line, which
 * is an error, "NODATA", or a file name. A file name is accepted only if it resolves inside root
 * and does not already exist. The rest of the stream is then copied to a ".xxx" temporary file,
 * which is renamed to the final name after the connection closes.
 */
package velvelio.esunutil.io.filetransfer;

import velvelio.esunutil.io.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

public class ReceiveFileAsClient extends SocketParams {
	private String host;
	private int port;
	private File root;
	private int localPort;
	
	/**
	 * @param args
	 *            host port rootPath Client端 sleep_time Client端Port<br>
	 */
	public static void main(String[] args) throws Exception {
		File root=new File(args[2]);
		if (!root.isDirectory()) throw new Exception("非正確目錄"+args[2]); 
		// Seconds are converted to milliseconds, e.g. "30" gives 30000.
		long sleepTime=Long.parseLong(args[3])*1000;
		ReceiveFileAsClient client=new ReceiveFileAsClient(args[0],Integer.parseInt(args[1]),args[2],Integer.parseInt(args[4]));
		
		while (true) {
			// Files keep being received back to back while each call returns true; NODATA, a
			// rejection, a failed rename or an exception ends the run, followed by the sleep.
			try {
				while (client.doService());
			}catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				try {Thread.sleep(sleepTime);} catch (Exception ex) {}	
			}
		}
	}
	
	
	private ReceiveFileAsClient(String host,int port,String root,int localPort) {
		this.host=host;
		this.port=port;
		this.root=new File(root);
		this.localPort=localPort;
	}
	
	public boolean doService() throws Exception {
		boolean isSuccess=false;
		File localFile =null;
		File localFileTmp =null;
		Socket clientSocket=null;
		PrintStream printStream=null;
		BufferedInputStream fileReader=null;
		BufferedOutputStream fileWriter=null;
		BufferedReader bufferedReader=null;
		InputStreamReader inputStreamReader=null;
		FileOutputStream fileOutputStream = null;
		
		try {
			IOUtil.printInfo("本機端訊息：嘗試與 "+this.host+":"+this.port+" 連線中....");
			// The local end is bound to the fixed localPort on this host's address for every
			// connection.
			clientSocket = new Socket(this.host, this.port, InetAddress.getLocalHost(), this.localPort);
			IOUtil.printInfo("本機端訊息：成功與 "+clientSocket.getInetAddress()+":"+clientSocket.getPort()+" 建立連線");
			printStream=new PrintStream(clientSocket.getOutputStream());
			// Credentials go out as two lines before any reply is read.
			printStream.println(ID);
			printStream.println(PASSWD);
			printStream.flush();
			//判斷是否拿到檔案
			inputStreamReader = new InputStreamReader(clientSocket.getInputStream());
			bufferedReader = new BufferedReader(inputStreamReader);
			String fileName = bufferedReader.readLine();
			// A null line means the sender closed the stream before replying.
			if(fileName==null || fileName.equals("")) {
				throw new Exception("連線異常");
			}else if(fileName.startsWith("E_")) {
				throw new Exception(fileName);
			}else if(fileName.equals("NODATA")) {
				IOUtil.printInfo("傳送端回覆：無檔案需接收");
			}else {
				IOUtil.printInfo("傳送端回覆：檔案【"+fileName+"】已備妥，待傳送");
				localFile = new File(root.getAbsolutePath() + File.separator + fileName);//最後檔名
				// Bytes are written here first, so a partial transfer never appears under the
				// final name.
				localFileTmp = new File(localFile.getAbsolutePath() + ".xxx");//置換時使用
				// Canonical paths catch names such as "../x" that would resolve outside root.
				if(!localFile.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath())){
					printStream.println("E_檔案名稱不合法：" + fileName + "，不予接收");
					printStream.flush();
					IOUtil.printInfo("本機端訊息：檔案名稱不合法：" + fileName + "，不予接收");
				}else if(!localFile.exists()){
					// A leftover temp file from an earlier failed attempt is removed before it is
					// reused.
					if(localFileTmp.exists())
						localFileTmp.delete();
					
					printStream.println("檔案【" + fileName + "】未存在，可接收");
					printStream.flush();
					IOUtil.printInfo("本機端訊息：檔案【"+fileName+"】接收中....");
					fileReader = new BufferedInputStream(clientSocket.getInputStream());
					fileOutputStream= new FileOutputStream(localFileTmp);
					fileWriter = new BufferedOutputStream(fileOutputStream);
					byte[] data = new byte[1024];
					int len = 0;
					// There is no length header; the sender closing the stream (-1) marks the end
					// of the file.
					while ((len = fileReader.read(data)) != -1) 
						fileWriter.write(data, 0, len);
					fileWriter.flush();
					// Set only after the full copy and flush.
					isSuccess=true;
				}else{
					printStream.println("E_檔案【" + fileName + "】已存在，不予接收");
					printStream.flush();
					IOUtil.printInfo("本機端訊息：檔案【"+fileName+"】已存在，不予接收");
				}
			}
		}finally {
			// A linger time of 0 makes the later close drop the connection at once, without
			// waiting on unsent data.
			try { if(clientSocket!=null) clientSocket.setSoLinger(true,0); } catch (Exception e2) {}//將該Socket關閉並釋放資源
			try { if(fileWriter!=null) fileWriter.close(); } catch (Exception e2) {}
			try { if(bufferedReader!=null) bufferedReader.close(); } catch (Exception e2) {}
			try { if(inputStreamReader!=null) inputStreamReader.close(); } catch (Exception e2) {}
			if(isSuccess==true && localFileTmp!=null && localFileTmp.isFile()) {
				// The assignment makes the return value follow the rename; on failure the .xxx
				// file stays behind and the call returns false.
				if(isSuccess=localFileTmp.renameTo(localFile))
					IOUtil.printInfo("本機端訊息：檔案【"+localFile.getName() +"】接收完畢");
				else
					IOUtil.printInfo("本機端訊息：檔案【"+localFile.getName()+".xxx"+"】接收完畢後，更名失敗");
			}	
			try { if(clientSocket!=null) { clientSocket.close(); IOUtil.printInfo("本機端訊息：成功與 "+clientSocket.getInetAddress()+":"+clientSocket.getPort()+" 終止連線"); } } catch (Exception e2) {IOUtil.printInfo("本機端訊息：異常與 "+clientSocket.getInetAddress()+":"+clientSocket.getPort()+" 終止連線："+e2.toString());}
		}
		return isSuccess;
	}
}
