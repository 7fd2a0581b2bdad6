package velvelio.esunutil.io.ssl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Test;

import velvelio.esunutil.RunningStandIns;

class SSLUtilTest {
	private static final String PATH = ":18443/cardService/getBanner";

	@Test
	void connectsToSelfSignedHostUnderTheNameItsCertificateHolds() throws Exception {
		RunningStandIns.start();
		assertEquals(200, SSLUtil.getHttpsURLConnection("https://localhost" + PATH).getResponseCode());
		// the stand-in's certificate names localhost only, so 127.0.0.1 passes only when asked to
		assertThrows(IOException.class, () -> SSLUtil.getHttpsURLConnection("https://127.0.0.1" + PATH).getResponseCode());
		// Choosing the protocol alone does not relax the host-name check.
		assertThrows(IOException.class, () -> SSLUtil.getHttpsURLConnection("https://127.0.0.1" + PATH, "TLS").getResponseCode());
		assertEquals(200, SSLUtil.getHttpsURLConnection("https://127.0.0.1" + PATH, true).getResponseCode());
		SSLUtil.initProtocal("TLS");
		assertEquals(200, ((HttpURLConnection) new URL("https://localhost" + PATH).openConnection()).getResponseCode());
		assertThrows(IOException.class, () -> ((HttpURLConnection) new URL("https://127.0.0.1" + PATH).openConnection()).getResponseCode());
	}
}
