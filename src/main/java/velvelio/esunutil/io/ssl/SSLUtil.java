package velvelio.esunutil.io.ssl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {
	/**
	 * 預設使用的HTTPS Protocal，由設定檔取得
	 */
	public static final String defaultHTTPSProtocal= ResourceBundle.getBundle("velvelio.esunutil.io.ssl.config").getString("defaultHTTPSProtocal");
	/**
	 * 目前使用的HTTPS Protocal
	 */
	private static String usingHTTPSProtocal="";
	/**
	 * SSLContext HashMap
	 */
	private static ConcurrentHashMap<String,SSLContext> sslContext = new ConcurrentHashMap<String,SSLContext>(); 
	/**
	 * 同步控制物件
	 */
	private static Object locker = new Object();
	
	/**
	 * 取得HttpURLConnection
	 * @param url 連線URL
	 * @return HttpURLConnection
	 * @exception IOException 取得失敗
	 */
	public static HttpURLConnection getHttpURLConnection(String url) throws IOException{
		// Case-insensitive scheme check; any other URL gets a plain connection.
		if(url.toUpperCase().startsWith("HTTPS"))
			return getHttpsURLConnection(url);
		else
			return (HttpURLConnection)new URL(url).openConnection();
	}
	
	/**
	 * 取得HttpsURLConnection
	 * @param url 連線URL
	 * @return HttpsURLConnection
	 * @exception IOException 取得失敗
	 */
	public static HttpsURLConnection getHttpsURLConnection(String url) throws IOException{
		return getHttpsURLConnection(url,defaultHTTPSProtocal,false);
	}
	
	/**
	 * 取得HttpsURLConnection
	 * @param url URL
	 * @param isHostnameVerifyPass 是否讓HostName不論如何都通過,false表示依據SSL憑證即時驗證
	 * @return HttpsURLConnection
	 * @exception IOException 取得失敗
	 */
	public static HttpsURLConnection getHttpsURLConnection(String url,boolean isHostnameVerifyPass) throws IOException{
		return getHttpsURLConnection(url,defaultHTTPSProtocal,isHostnameVerifyPass);
	}
	
	/**
	 * 取得HttpsURLConnection
	 * @param url 連線URL
	 * @param protocal Socket Protocal: TLS, ...
	 * @return HttpsURLConnection
	 * @exception IOException 取得失敗
	 */
	public static HttpsURLConnection getHttpsURLConnection(String url,String protocal) throws IOException{
		return getHttpsURLConnection(url,protocal,false);
	}
	
	/**
	 * 取得HttpsURLConnection
	 * @param url 連線URL
	 * @param protocal Socket Protocal: TLS, ...
	 * @param isHostnameVerifyPass 是否讓HostName不論如何都通過,false表示依據SSL憑證即時驗證
	 * @return HttpsURLConnection
	 * @exception IOException 取得失敗
	 */
	public static HttpsURLConnection getHttpsURLConnection(String url,String protocal,boolean isHostnameVerifyPass) throws IOException{
		HttpsURLConnection httpsURLConnection=(HttpsURLConnection)new URL(url).openConnection();
		// Sets the factory on this connection only; the JVM-wide default is left as is.
		httpsURLConnection.setSSLSocketFactory(getSSLContext(protocal).getSocketFactory());
		if(isHostnameVerifyPass==true){
			httpsURLConnection.setHostnameVerifier(new HostnameVerifier(){
				@Override
				public boolean verify(String hostname, SSLSession sslSession) {
					return true;
				}
			});
		}
		return httpsURLConnection;
	}
	
	/**
	 * 初始化SSLUtil Protocal<br>
	 * SSLUtil使用此Protocal為預設使用的Protocal<br>
	 * 例如URLConnection的SSLSocketFactory，HostName依據SSL憑證驗證
	 * @param protocal HTTPS Protocal TLS
	 */
	public static void initProtocal(String protocal){
		initProtocal(protocal,false);
	}
	
	/**
	 * 初始化SSLUtil Protocal<br>
	 * SSLUtil使用此Protocal為預設使用的Protocal<br>
	 * 例如URLConnection的SSLSocketFactory和HostnameVerifier
	 * @param protocal HTTPS Protocal TLS
	 * @param isHostnameVerifyPass 是否讓HostName不論如何都通過,false表示依據SSL憑證即時驗證
	 */
	public static void initProtocal(String protocal,boolean isHostnameVerifyPass){
		try {
			// Defaults are installed only when the protocol changes; a repeat call with the same
			// protocol ignores isHostnameVerifyPass.
			if(protocal.equals(usingHTTPSProtocal)==false) {
				SSLContext sslcontext=getSSLContext(protocal);
				//設定 HttpsURLConnection 之 SSLSocketFactory
				HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
				// A false flag leaves the current default verifier unchanged.
				if(isHostnameVerifyPass) {
					//設定 HttpsURLConnection 之 HostnameVerifier
					HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier(){
						@Override
						public boolean verify(String hostname, SSLSession sslSession) {
							return true;
						}
					});
				}
				// Recorded only after the defaults are set, so a failure leaves it unchanged and
				// the next call retries.
				usingHTTPSProtocal=protocal;
			}
		}catch(Exception ex){
			// Checked failures become unchecked so callers need no throws clause; the cause is
			// kept.
			throw new IllegalArgumentException(ex.getMessage(), ex);//初始SSLContext物件 例外 
		}
	}
	
	/**
	 * 取得SSLContext
	 * @param protocal HTTPS Protocal TLS
	 */
	public static SSLContext getSSLContext(String protocal) throws IOException {
		// Double-checked: the lock is taken only while a protocol has no cached context, and the
		// inner check stops two threads from each building one.
		if (sslContext.get(protocal) == null) {
			synchronized (locker) {
				if (sslContext.get(protocal) == null) {					
					try {
						// An unknown protocol name fails here and surfaces as an IOException
						// carrying only the message.
						SSLContext tmpSslcontext = SSLContext.getInstance(protocal);
						tmpSslcontext.init(null, new X509TrustManager[]{new SelfTrustManager()}, new SecureRandom());
						sslContext.put(protocal, tmpSslcontext);
					} catch (Exception e) {
						throw new IOException("Initial SSLContext Exception:" + e.getMessage());
					}
				}
			}
		}
			
		
		// The same context is returned for every call with this protocol.
		return sslContext.get(protocal);
	}
}
