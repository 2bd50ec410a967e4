/*
 * Stand-in server (not part of the SDK): one multipart/form-data request as it was received (any
 * boundary): the query parameters, the text fields, and each file part's bytes and file name.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

public class Upload {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	public final Map<String, String> query = new LinkedHashMap<String, String>();
	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	/** Reads the request; IllegalArgumentException when it is not multipart/form-data. */
	static Upload read(HttpExchange exchange) throws IOException {
		Upload upload = new Upload();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					upload.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				} else if (!pair.isEmpty()) {
					upload.query.put(decode(pair), "");
				}
			}
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/") || !boundary.find()) {
			throw new IllegalArgumentException("not multipart/form-data: " + contentType);
		}
		String mark = boundary.group(2) != null ? boundary.group(2) : boundary.group(1);
		byte[] body = StandInServer.readAll(exchange.getRequestBody());
		byte[] delimiter = ("--" + mark).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + mark).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			while (start < body.length && (body[start] == '\r' || body[start] == '\n')) {
				start++;
			}
			int end = indexOf(body, nextDelimiter, start);
			if (end < 0) {
				break;
			}
			upload.addPart(Arrays.copyOfRange(body, start, end));
			pos = end + 2;
		}
		return upload;
	}

	private void addPart(byte[] part) {
		int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (headerEnd < 0) {
			return;
		}
		String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
		byte[] content = Arrays.copyOfRange(part, headerEnd + 4, part.length);
		Matcher name = NAME.matcher(headers);
		if (!name.find()) {
			return;
		}
		Matcher fileName = FILE_NAME.matcher(headers);
		if (fileName.find()) {
			files.put(name.group(1), content);
			fileNames.put(name.group(1), fileName.group(1));
		} else {
			Matcher charset = CHARSET.matcher(headers);
			Charset encoding = StandardCharsets.UTF_8;
			if (charset.find() && Charset.isSupported(charset.group(1))) {
				encoding = Charset.forName(charset.group(1));
			}
			fields.put(name.group(1), new String(content, encoding));
		}
	}

	/** True when java.util.zip can read every entry (an empty zip included). */
	static boolean isZip(byte[] data) {
		if (data.length < 4 || data[0] != 'P' || data[1] != 'K') {
			return false;
		}
		try {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
			byte[] buffer = new byte[8192];
			while (zip.getNextEntry() != null) {
				while (zip.read(buffer) != -1) {
					// read to check the entry
				}
			}
			zip.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static String decode(String text) throws UnsupportedEncodingException {
		return URLDecoder.decode(text, "UTF-8");
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
