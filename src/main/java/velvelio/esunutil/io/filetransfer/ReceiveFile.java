/*
 * Runs a TCP server that accepts file uploads into one local directory and serves each connection
 * on its own thread. main checks the directory and port, doService loops on accept, and
 * ReceiveFileThread handles the protocol. The sender sends three text lines (account, password,
 * file name), which are checked against the inherited ID and PASSWD. The remaining bytes are
 * streamed into a temporary ".xxx" file, which is renamed to the requested name only after the
 * copy finished. Replies to the sender are single lines, and error replies start with "E_".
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
import java.net.ServerSocket;
import java.net.Socket;

public class ReceiveFile extends SocketParams
{
   private File root;
   private int port;

   /**
    * Private, so instances are built only by main, after it has checked that the path is a
    * directory.
    */
   private ReceiveFile(String path, int portNum)
   {
      root = new File(path);
      port = portNum;
   }

   public void doService() throws Exception
   {
      // The port is bound once here, and a bind failure propagates out of doService. Failures
      // inside the loop are only printed, and accepting continues.
      ServerSocket serverSocket = new ServerSocket(port);
      IOUtil.printInfo("啟動接收檔案於連接埠：" + port);
      IOUtil.printInfo("傾聽中....");
      for(ReceiveFileThread rf;;)
         try
         {
            Socket clientSocket = serverSocket.accept();
            // Each connection gets its own thread so a slow upload does not hold up accept; the
            // threads share only the outer root.
            rf = new ReceiveFileThread(clientSocket);
            rf.start();
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
   }


   class ReceiveFileThread extends Thread
   {
      Socket clientSocket;
      ReceiveFileThread(Socket clientSkt)
      {
         clientSocket = clientSkt;
      }

      public void run()
      {
         BufferedReader bufReader = null;
         String id = null, passwd = null, fileName = null;
         File localFile = null, localFileTmp = null;
         PrintStream printStream = null;
         BufferedInputStream bufInStream = null;
         BufferedOutputStream bufOutStream = null;
         InputStreamReader isReader = null;
         FileOutputStream fOutStream = null;
         boolean isSuccess = false;
         try
         {
            IOUtil.printInfo("本機端訊息：成功與 " + clientSocket.getInetAddress() + ":" + clientSocket.getPort() + " 建立連線");
            isReader = new InputStreamReader(clientSocket.getInputStream());
            bufReader = new BufferedReader(isReader);
            printStream = new PrintStream(clientSocket.getOutputStream());
            id = bufReader.readLine();
            // If the client closes before sending a line, id is null, equals returns false, and
            // the connection is refused rather than failing.
            if( !ID.equals(id) )
            {
               printStream.println("E_登入帳號錯誤：" + id + "，將中止連線");
               printStream.flush();
               IOUtil.printInfo("本機端訊息：登入帳號錯誤：" + id + "，將中止連線");
               return;
            }
            passwd = bufReader.readLine();
            if( !PASSWD.equals(passwd) )
            {
               printStream.println("E_登入密碼錯誤，將中止連線");
               printStream.flush();
               IOUtil.printInfo("本機端訊息：登入密碼錯誤，將中止連線");
               return;
            }
            fileName = bufReader.readLine();
            // The name is appended to root as given. With root /data and name "../etc/x", the
            // canonical path /etc/x fails the check below. Path.startsWith compares whole name
            // elements, so /data2/x is not counted as inside /data.
            localFile = new File(root.getAbsolutePath() + File.separator + fileName);
            // Data is written here first, so a partly received upload never appears under the
            // final name.
            localFileTmp = new File(localFile.getAbsolutePath() + ".xxx");
            // Reject names that would place the file outside the receive directory
            if( !localFile.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath()) )
            {
               printStream.println("E_檔案名稱不合法：" + fileName + "，將中止連線");
               printStream.flush();
               IOUtil.printInfo("本機端訊息：檔案名稱不合法：" + fileName + "，將中止連線");
               return;
            }
            IOUtil.printInfo("傳送端回覆：準備傳送【" + fileName + "】");
            // An existing target is never overwritten; the sender is told and the connection ends.
            if( localFile.exists() )
            {
               printStream.println("E_檔案" + fileName + "已存在，不予接收");
               printStream.flush();
               IOUtil.printInfo("本機端訊息：檔案【" + fileName + "】已存在，不予接收");
               return;
            }
            else
            {
               // Removes a temporary file left by an earlier transfer of the same name that did
               // not finish.
               if( localFileTmp.exists() ) localFileTmp.delete();


               printStream.println("準備接收【" + fileName + "】");
               printStream.flush();
               IOUtil.printInfo("本機端訊息：檔案【" + fileName + "】接收中....");
               bufInStream = new BufferedInputStream(clientSocket.getInputStream());
               fOutStream = new FileOutputStream(localFileTmp);
               bufOutStream = new BufferedOutputStream(fOutStream);
               // There is no length header: the copy runs until the sender closes its side and
               // read returns -1, and only len bytes of each read are written.
               for(byte[] buf = new byte[1024] ;;)
               {
                  int len;
                  if( (len = bufInStream.read(buf)) == -1 ) break;
                  bufOutStream.write(buf, 0, len);
               }
               bufOutStream.flush();
               // Set only after the full copy and flush, so any exception above leaves it false
               // and the rename is skipped.
               isSuccess = true;
            }
         }
         catch (Exception e)
         {
            IOUtil.printInfo("本機端訊息：接收檔案時發生異常：" + e.toString());
            e.printStackTrace();
         }
         finally
         {
            try
            {
               if( printStream != null ) printStream.close();
            }
            catch(Exception e){}
            try
            {
               if( bufInStream != null ) bufInStream.close();
            }
            catch(Exception e){}
            try
            {
               if( isReader != null ) isReader.close();
            }
            catch(Exception e){}
            try
            {
               if( bufReader != null ) bufReader.close();
            }
            catch(Exception e){}
            try
            {
               if( bufOutStream != null ) bufOutStream.close();
            }
            catch(Exception e){}
            try
            {
               if( fOutStream != null ) fOutStream.close();
            }
            catch(Exception e){}

            // Runs after the streams are closed. When the copy failed or the rename fails, the
            // temporary file stays on disk; early refusals also reach the failure message.
            if( isSuccess && localFileTmp != null && localFileTmp.isFile() )
            {
                if( localFileTmp.renameTo(localFile) == true )
                    IOUtil.printInfo("本機端訊息：檔案【" + fileName + "】接收完畢");
                else
                    IOUtil.printInfo("本機端訊息：檔案【" + localFileTmp.getAbsolutePath() + "】更名失敗");
            }
            else
            {
                IOUtil.printInfo("本機端訊息：檔案【" + fileName + "】接收失敗");
            }

            try
            {
               if( clientSocket != null )
               {
                  clientSocket.close();
                  IOUtil.printInfo("本機端訊息：成功與 " + clientSocket.getInetAddress() + ":" + clientSocket.getPort() + " 終止連線");
               }
            }
            catch (Exception e)
            {
               IOUtil.printInfo("本機端訊息：異常與 " + clientSocket.getInetAddress() + ":" + clientSocket.getPort() + " 終止連線：" + e.toString());
            }
         }
         // Skipped on the early-return refusal paths, because the return finishes the method once
         // finally has run.
         IOUtil.printInfo("本機端訊息：傾聽中....");
      }
   }

/*
 * Arg0 : 連接埠
 * Arg1 : 本機端存放檔案的目錄
 */
   public static void main(String[] args) throws Exception
   {
      // args[0] is the port and args[1] the directory. A missing argument or a non-numeric port
      // throws before any socket is opened.
      File root = new File(args[1]);
      if( root.isDirectory() == false ) throw new Exception("非正確目錄" + args[1]);
      new ReceiveFile(args[1], Integer.parseInt(args[0])).doService();
   }
}
