/*
 * A stand-in for the app's server, which can't be had here; JDK only. From a small catalogue it
 * answers POST /pdclist (appkey, tid, page, sort) and POST /renzheng (appkey), and serves a PNG
 * placeholder under /img/. Run: java stubs/ApiStub.java [port]   (8080 by default)
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ApiStub {

	static final int PAGE_SIZE = 3;

	record Product(String id, String tid, String name, int price, int sales, int moods, String date) {
	}

	static final List<Product> CATALOGUE = List.of(
			new Product("101", "1", "Product A", 500, 10, 70, "2026-03-01"),
			new Product("102", "1", "Product B", 120, 50, 20, "2026-01-15"),
			new Product("103", "1", "Product C", 900, 30, 90, "2026-02-10"),
			new Product("104", "1", "Product D", 300, 80, 40, "2025-12-01"),
			new Product("105", "1", "Product E", 400, 20, 60, "2026-04-20"),
			new Product("106", "1", "Product F", 750, 60, 10, "2025-11-11"),
			new Product("107", "1", "Product G", 210, 40, 50, "2026-02-28"),
			new Product("108", "1", "Product H", 450, 70, 30, "2025-10-01"),
			new Product("201", "2", "Product I", 80, 5, 5, "2026-05-01"));

	/** By sort code: 0 newest, 1 most sales, 2 most moods, 3 lowest price */
	static final List<Comparator<Product>> SORTS = List.of(Comparator.comparing(Product::date).reversed(),
			Comparator.comparingInt(Product::sales).reversed(), Comparator.comparingInt(Product::moods).reversed(),
			Comparator.comparingInt(Product::price));

	/** Product list requests so far */
	public static final AtomicInteger pdcListAsked = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("API stand-in on http://127.0.0.1:" + port + "/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pdclist", exchange -> send(exchange, pdcList(form(exchange)).getBytes(UTF_8)));
		server.createContext("/renzheng", exchange -> send(exchange, renZheng(form(exchange)).getBytes(UTF_8)));
		server.createContext("/img/", ApiStub::picture);
		server.start();
		return server;
	}

	static String pdcList(Map<String, String> form) {
		pdcListAsked.incrementAndGet();
		List<Product> products = CATALOGUE.stream().filter(p -> p.tid().equals(form.get("tid")))
				.sorted(SORTS.get(Integer.parseInt(form.get("sort")))).collect(Collectors.toList());
		if (!"lcb1402".equals(form.get("appkey"))) {
			return failure("appkey错误");
		} else if (products.isEmpty()) {
			return failure("没有这个分类");
		}
		int from = Math.min(Integer.parseInt(form.get("page")) * PAGE_SIZE, products.size());
		String list = products.subList(from, Math.min(from + PAGE_SIZE, products.size())).stream()
				.map(p -> "{\"id\":\"" + p.id() + "\",\"name\":\"" + p.name() + "\",\"img\":\"" + form.get("host")
						+ "/img/" + p.id() + ".png\"}")
				.collect(Collectors.joining(","));
		int pages = (products.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		return "{\"returns\":\"1\",\"message\":\"\",\"rows\":\"" + pages + "\",\"list\":[" + list + "]}";
	}

	static String renZheng(Map<String, String> form) {
		if (!"lcb1402".equals(form.get("appkey"))) {
			return failure("appkey错误");
		}
		return "{\"returns\":\"1\",\"img\":\"" + form.get("host") + "/img/renzheng.png\"}";
	}

	static String failure(String message) {
		return "{\"returns\":\"0\",\"message\":\"" + message + "\"}";
	}

	/** The form body's fields, and "host": this server's address as the client named it */
	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] field = pair.split("=", 2);
			form.put(field[0], URLDecoder.decode(field.length > 1 ? field[1] : "", UTF_8));
		}
		form.put("host", "http://" + exchange.getRequestHeaders().getFirst("Host"));
		return form;
	}

	/** One solid blue square */
	static void picture(HttpExchange exchange) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(new Color(0x3366CC));
		graphics.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, png.toByteArray());
	}

	static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
