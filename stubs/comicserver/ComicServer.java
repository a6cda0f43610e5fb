/*
 * Stand-in for the comic server, which can't be had here: a small HTTP server on loopback that
 * answers the app's requests from the data folder beside this file. From the project root:
 *
 *     java stubs/comicserver/ComicServer.java PORT [DATA_FOLDER]
 *
 * POST, form-encoded (see BookCity):
 *   c=mobiles&a=version&type=T         {"version","url"}: the newest version that versions.txt holds for T
 *   c=cartoons&a=view&id=BOOK          the book's preface, built from cartoons/BOOK/
 *   c=cartoons&a=section&id=CHAPTER    the chapter's pages, from cartoons/BOOK/CHAPTER/
 *   c=market&a=recommended_apps        the apps under apps/
 * An unknown book or chapter gets an empty body. GET of a path under the data folder: the file.
 * The links it hands out are absolute URLs on this server, in lower case.
 */
package comicserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComicServer {
	private static final Pattern PAGE_FILE = Pattern.compile("p([0-9]+)\\.(png|jpg|gif)");

	private final File dataFolder;

	public static void main(String[] args) throws IOException {
		File dataFolder = new File(args.length > 1 ? args[1] : "stubs/comicserver/data").getCanonicalFile();
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", new ComicServer(dataFolder)::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("comic server on http://localhost:" + args[0] + "/ from " + dataFolder);
	}

	private ComicServer(File dataFolder) {
		this.dataFolder = dataFolder;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host").toLowerCase() + "/";
			if ("POST".equals(exchange.getRequestMethod())) {
				String query = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
				String answer = answer(parseForm(query), base);
				send(exchange, answer == null ? 404 : 200, answer == null ? new byte[0] : answer.getBytes(UTF_8));
			} else {
				File file = new File(dataFolder, exchange.getRequestURI().getPath()).getCanonicalFile();
				boolean served = file.isFile() && file.getPath().startsWith(dataFolder.getPath() + File.separator);
				send(exchange, served ? 200 : 404, served ? Files.readAllBytes(file.toPath()) : new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		return params;
	}

	/** The reply body for the request, or null when the request is not one the app makes. */
	private String answer(Map<String, String> params, String base) throws IOException {
		switch (params.get("c") + "/" + params.get("a")) {
		case "mobiles/version":
			return version(params.get("type"), base);
		case "cartoons/view":
			return preface(params.get("id"), base);
		case "cartoons/section":
			return section(params.get("id"), base);
		case "market/recommended_apps":
			return apps(base);
		default:
			return null;
		}
	}

	private String version(String type, String base) throws IOException {
		String[] newest = null;
		for (String line : Files.readAllLines(new File(dataFolder, "versions.txt").toPath(), UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 3 && fields[0].equals(type) && (newest == null || compareVersions(fields[1], newest[1]) > 0))
				newest = fields;
		}
		if (newest == null)
			return "";
		return "{\"version\":" + quote(newest[1]) + ",\"url\":" + quote(base + newest[2]) + "}";
	}

	private static int compareVersions(String a, String b) {
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int diff = (i < as.length ? Integer.parseInt(as[i]) : 0) - (i < bs.length ? Integer.parseInt(bs[i]) : 0);
			if (diff != 0)
				return diff;
		}
		return 0;
	}

	private String preface(String bookID, String base) throws IOException {
		File book = new File(dataFolder, "cartoons/" + bookID);
		if (bookID == null || !bookID.matches("[0-9]+") || !new File(book, "book.properties").isFile())
			return "";
		Properties meta = load(new File(book, "book.properties"));
		List<Map.Entry<File, Properties>> chapters = chapters(book);
		StringBuilder sections = new StringBuilder();
		String lastID = "0", lastTitle = "";
		for (Map.Entry<File, Properties> chapter : chapters) {
			Properties section = chapter.getValue();
			if (sections.length() > 0)
				sections.append(',');
			sections.append("{\"id\":").append(chapter.getKey().getName()).append(",\"title\":").append(quote(section.getProperty("title")))
					.append(",\"total_files\":").append(pages(chapter.getKey()).size()).append(",\"sorts\":").append(Integer.parseInt(section.getProperty("sorts"))).append('}');
			lastID = chapter.getKey().getName();
			lastTitle = section.getProperty("title");
		}
		return "{\"cartoon\":{\"id\":" + bookID + ",\"title\":" + quote(meta.getProperty("title"))
				+ ",\"description\":" + quote(meta.getProperty("description"))
				+ ",\"created_at\":" + quote(meta.getProperty("created_at"))
				+ ",\"updated_at\":" + quote(meta.getProperty("updated_at"))
				+ ",\"is_finished\":" + Integer.parseInt(meta.getProperty("is_finished"))
				+ ",\"author\":" + quote(meta.getProperty("author"))
				+ ",\"total_sections\":" + chapters.size()
				+ ",\"cover\":" + quote(base + "cartoons/" + bookID + "/cover.png")
				+ ",\"category_id\":" + Integer.parseInt(meta.getProperty("category_id"))
				+ ",\"last_section_id\":" + lastID + ",\"last_section_title\":" + quote(lastTitle)
				+ ",\"sections\":[" + sections + "]}}";
	}

	private String section(String chapterID, String base) throws IOException {
		if (chapterID == null || !chapterID.matches("[0-9]+"))
			return "";
		for (File book : new File(dataFolder, "cartoons").listFiles(File::isDirectory)) {
			File chapter = new File(book, chapterID);
			if (!new File(chapter, "section.properties").isFile())
				continue;
			StringBuilder files = new StringBuilder();
			List<File> pages = pages(chapter);
			for (File page : pages) {
				int pageSorts = pageNumber(page);
				if (files.length() > 0)
					files.append(',');
				files.append("{\"id\":").append(Integer.parseInt(chapterID) * 100 + pageSorts)
						.append(",\"file_path\":").append(quote((base + "cartoons/" + book.getName() + "/" + chapterID + "/" + page.getName()).toLowerCase()))
						.append(",\"sorts\":").append(pageSorts).append('}');
			}
			String title = load(new File(chapter, "section.properties")).getProperty("title");
			return "{\"total_files\":" + pages.size() + ",\"section\":{\"id\":" + chapterID + ",\"title\":" + quote(title)
					+ ",\"files\":[" + files + "]}}";
		}
		return "";
	}

	private String apps(String base) throws IOException {
		File[] apps = new File(dataFolder, "apps").listFiles(File::isDirectory);
		Arrays.sort(apps);
		StringBuilder list = new StringBuilder();
		for (File app : apps) {
			Properties info = load(new File(app, "app.properties"));
			if (list.length() > 0)
				list.append(',');
			list.append("{\"app_name\":").append(quote(info.getProperty("app_name")))
					.append(",\"app_icon\":").append(quote(base + "apps/" + app.getName() + "/icon.png"))
					.append(",\"app_url\":").append(quote(info.getProperty("app_url")))
					.append(",\"app_description\":").append(quote(info.getProperty("app_description"))).append('}');
		}
		return "{\"apps\":[" + list + "]}";
	}

	/** A book's chapter folders, each with its section.properties, in their sorts order. */
	private static List<Map.Entry<File, Properties>> chapters(File book) throws IOException {
		List<Map.Entry<File, Properties>> chapters = new ArrayList<>();
		for (File chapter : book.listFiles(File::isDirectory))
			if (new File(chapter, "section.properties").isFile())
				chapters.add(Map.entry(chapter, load(new File(chapter, "section.properties"))));
		chapters.sort(Comparator.comparingInt(chapter -> Integer.parseInt(chapter.getValue().getProperty("sorts"))));
		return chapters;
	}

	/** A chapter's page images, named p{sorts}, in page order. */
	private static List<File> pages(File chapter) {
		List<File> pages = new ArrayList<>();
		for (File file : chapter.listFiles())
			if (PAGE_FILE.matcher(file.getName()).matches())
				pages.add(file);
		pages.sort(Comparator.comparingInt(ComicServer::pageNumber));
		return pages;
	}

	private static int pageNumber(File page) {
		Matcher matcher = PAGE_FILE.matcher(page.getName());
		matcher.matches();
		return Integer.parseInt(matcher.group(1));
	}

	private static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), UTF_8)) {
			properties.load(reader);
		}
		return properties;
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char ch : text.toCharArray()) {
			if (ch == '"' || ch == '\\')
				quoted.append('\\').append(ch);
			else if (ch < 0x20)
				quoted.append(String.format("\\u%04x", (int) ch));
			else
				quoted.append(ch);
		}
		return quoted.append('"').toString();
	}
}
