/* 替身：JDK 9起已移除的sun.misc.BASE64Decoder，转交java.util.Base64 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
	public byte[] decodeBuffer(String data) throws IOException {
		return Base64.getMimeDecoder().decode(data);
	}
}
