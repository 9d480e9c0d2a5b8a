/* 替身：JDK 9起已移除的sun.misc.BASE64Encoder，转交java.util.Base64 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {
	public String encodeBuffer(byte[] data) {
		// Lines always end in \n here, while the JDK class used the platform line separator.
		return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data) + "\n";
	}
}
