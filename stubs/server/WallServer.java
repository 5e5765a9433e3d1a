/*
 * Stand-in for the app's remote wallpaper server, which can't be had here. It serves a folder laid
 * out as <Category>/<name>.jpg over plain HTTP, as libtest asks (see ../shared/DESIGN.md):
 *   /pages?category=C    one line a page of 18: the params of /page
 *   /page?params&order=  a line a wall, "thumbURL bigURL": new, newest file first; hot, most downloads first
 *   /thumb/<id>.jpg      the picture as a 160x120 JPEG
 *   /<id>.jpg            the picture itself, counted as a download
 * Anything else is 404. Run: java stubs/server/WallServer.java <folder> <port>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WallServer {

	static final int PAGE = 18;
	static final Pattern PICTURE = Pattern.compile("/(thumb/)?(\\d+)\\.jpg");

	final File folder;
	final List<File> pictures = new ArrayList<>(); // a picture's id is its index
	final AtomicIntegerArray downloads;
	final HttpServer http;

	public WallServer(File folder, int port) throws IOException {
		this.folder = folder;
		for (File category : folder.listFiles(File::isDirectory))
			pictures.addAll(Arrays.asList(category.listFiles((dir, name) -> name.endsWith(".jpg"))));
		downloads = new AtomicIntegerArray(pictures.size());
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			body = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
		} catch (RuntimeException e) {
			body = null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	byte[] answer(String path, String query) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] parts = pair.split("=", 2);
			params.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
		}
		StringBuilder text = new StringBuilder();
		Matcher picture = PICTURE.matcher(path);
		if (path.equals("/pages")) {
			String category = URLEncoder.encode(params.get("category"), StandardCharsets.UTF_8);
			int count = walls(params).size();
			for (int page = 0; page * PAGE < count; page++)
				text.append("category=").append(category).append("&page=").append(page).append('\n');
		} else if (path.equals("/page")) {
			List<File> walls = walls(params);
			Comparator<File> newest = Comparator.comparingLong(File::lastModified).reversed();
			if ("hot".equals(params.get("order")))
				newest = Comparator.comparingInt((File f) -> downloads.get(pictures.indexOf(f))).reversed().thenComparing(newest);
			walls.sort(newest);
			int from = Integer.parseInt(params.get("page")) * PAGE;
			for (File wall : walls.subList(from, Math.min(from + PAGE, walls.size()))) {
				int id = pictures.indexOf(wall);
				// The name keeps no '-' or '/', so that the app can cut the id out of the URL.
				String name = wall.getName().replaceFirst("\\.jpg$", "").replaceAll("\\W", "_");
				text.append("/thumb/").append(id).append(".jpg /wallpapers/").append(name).append('-').append(id)
						.append('/').append(name).append(".jpg\n");
			}
		} else if (picture.matches()) {
			int id = Integer.parseInt(picture.group(2));
			byte[] bytes = Files.readAllBytes(pictures.get(id).toPath());
			if (picture.group(1) != null)
				return thumbnail(bytes);
			downloads.incrementAndGet(id);
			return bytes;
		} else {
			return null;
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The pictures of the category named in params; unknown categories throw. */
	List<File> walls(Map<String, String> params) {
		File category = new File(folder, params.get("category"));
		if (!category.isDirectory() || !category.getParentFile().equals(folder))
			throw new IllegalArgumentException("no category " + category);
		List<File> walls = new ArrayList<>();
		for (File picture : pictures)
			if (picture.getParentFile().equals(category))
				walls.add(picture);
		return walls;
	}

	static byte[] thumbnail(byte[] picture) throws IOException {
		BufferedImage thumb = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		thumb.createGraphics().drawImage(ImageIO.read(new ByteArrayInputStream(picture)), 0, 0, 160, 120, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		WallServer server = new WallServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + server.pictures.size() + " pictures of " + args[0] + " on localhost:" + server.port());
	}
}
