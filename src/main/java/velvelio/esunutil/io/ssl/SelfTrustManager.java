/*
 * Implements X509TrustManager with check methods that return without throwing, so no certificate
 * chain is rejected. getAcceptedIssuers names no issuers.
 */
package velvelio.esunutil.io.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 信任任何憑證鏈（含自簽憑證）的 TrustManager，供 SSLUtil 連線 HTTPS 主機
 */
public class SelfTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
