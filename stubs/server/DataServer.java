// Small working replacement of the app's data server: computes air-quality replies from a data file and the clock.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataServer {
	static final long HOUR = 3600000L;
	// value order everywhere: PM2.5, PM10, SO2, NO2, CO, O3, O3 8h, (temperature)
	static final int PM25 = 0, PM10 = 1, SO2 = 2, NO2 = 3, CO = 4, O3 = 5, O38 = 6, TEMP = 7;
	static final String[] NAMES = { "PM2.5", "PM10", "SO2", "NO2", "CO", "O3" };
	static final double[] IAQI = { 0, 50, 100, 150, 200, 300, 400, 500 };
	static final double[] BP_PM25 = { 0, 35, 75, 115, 150, 250, 350, 500 };
	static final double[] BP_PM10 = { 0, 50, 150, 250, 350, 420, 500, 600 };
	static final double[] BP_SO2_1H = { 0, 150, 500, 650, 800 };
	static final double[] BP_SO2_24H = { 0, 50, 150, 475, 800, 1600, 2100, 2620 };
	static final double[] BP_NO2_1H = { 0, 100, 200, 700, 1200, 2340, 3090, 3840 };
	static final double[] BP_NO2_24H = { 0, 40, 80, 180, 280, 565, 750, 940 };
	static final double[] BP_CO_1H = { 0, 5, 10, 35, 60, 90, 120, 150 };
	static final double[] BP_CO_24H = { 0, 2, 4, 14, 24, 36, 48, 60 };
	static final double[] BP_O3_1H = { 0, 160, 200, 300, 400, 800, 1000, 1200 };
	static final double[] BP_O3_8H = { 0, 100, 160, 215, 265, 800 };
	static final String[] LEVEL_TYPE = { "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染" };
	static final List<String> APIS = Arrays.asList("OneWeekKey", "CantonCodeByName", "LatestHour1", "AttentionCityData_LatestHour",
			"CantonMonitorSite", "Hour_History", "LatestDay", "LatestMonth", "CityWeatherHour");
	static final String[] LEVEL_COLOR = { "#00E400", "#FFFF00", "#FF7E00", "#FF0000", "#99004C", "#7E0023" };

	static class City {
		String code, name, parent;
		double temp;
		List<Site> sites = new ArrayList<Site>();
	}

	static class Site {
		String code, name, lon, lat;
		double[] base = new double[7];
	}

	static List<City> cities = new ArrayList<City>();
	static double[] hourF = new double[24], tempOff = new double[24], dayF = new double[31];
	static String weekKey;

	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		props.load(Files.newBufferedReader(Paths.get("stubs/server/server.properties"), StandardCharsets.UTF_8));
		weekKey = props.getProperty("weekKey");
		int port = Integer.parseInt(props.getProperty("port").trim());
		load(args.length > 0 ? args[0] : "stubs/server/jiangsu.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		System.out.println("DataServer listening on 127.0.0.1:" + port);
	}

	static void load(String file) throws Exception {
		City city = null;
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			if (f[0].equals("city")) {
				city = new City();
				city.code = f[1];
				city.name = f[2];
				city.parent = f[3];
				city.temp = Double.parseDouble(f[4]);
				cities.add(city);
			} else if (f[0].equals("site")) {
				Site s = new Site();
				s.code = f[1];
				s.name = f[2];
				s.lon = f[3];
				s.lat = f[4];
				for (int i = 0; i < 7; i++) {
					s.base[i] = Double.parseDouble(f[5 + i]);
				}
				city.sites.add(s);
			} else {
				double[] a = f[0].equals("hour") ? hourF : f[0].equals("temp") ? tempOff : dayF;
				for (int i = 0; i < a.length; i++) {
					a[i] = Double.parseDouble(f[1 + i]);
				}
			}
		}
	}

	static void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/support.html")) {
			send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>反馈与支持</title></head>\n"
					+ "<body><h3>反馈与支持</h3><p>使用中遇到问题或有建议，欢迎来信告诉我们。</p>\n"
					+ "<p><a href=\"mailto:support@example.com\">support@example.com</a></p></body></html>\n");
			return;
		}
		if (!path.startsWith("/api/") || !APIS.contains(path.substring(5))) {
			send(ex, 404, "text/plain; charset=utf-8", "Not Found");
			return;
		}
		String json;
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
		if (p.containsKey("Param")) {
			try {
				Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(weekKey.getBytes(StandardCharsets.UTF_8), 16), "AES"));
				p = parse(new String(c.doFinal(Base64.getDecoder().decode(p.get("Param"))), StandardCharsets.UTF_8));
			} catch (Exception e) {
				p = null;
			}
		}
		if (p == null) {
			json = error("参数解密失败");
		} else {
			try {
				json = "{\"Status\":\"1\",\"Data\":" + api(path.substring(5), p) + "}";
			} catch (Exception e) {
				json = error("参数错误");
			}
		}
		send(ex, 200, "text/javascript; charset=utf-8", "callback(" + json + ")");
	}

	static String error(String msg) {
		return "{\"Status\":\"-2014\",\"InfoList\":" + q(msg) + "}";
	}

	static void send(HttpExchange ex, int code, String type, String body) throws Exception {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	static Map<String, String> parse(String query) {
		Map<String, String> m = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	/** Data JSON of an endpoint. */
	static String api(String name, Map<String, String> p) throws Exception {
		long now = trunc(System.currentTimeMillis(), false);
		List<String> out = new ArrayList<String>();
		if (name.equals("OneWeekKey")) {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(p.get("PublicKey"))));
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, key);
			String enc = Base64.getEncoder().encodeToString(c.doFinal(weekKey.getBytes(StandardCharsets.UTF_8)));
			Calendar cal = cal(trunc(now, true));
			do {
				cal.add(Calendar.DATE, 1);
			} while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
			return obj("OneWeekKey", enc, "ExpiredTime", date(cal.getTimeInMillis()));
		} else if (name.equals("CantonCodeByName")) {
			String n = p.get("CantonName");
			for (City c : cities) {
				if (c.name.contains(n)) {
					out.add(obj("Name", c.name, "Code", c.code, "ParentName", c.parent));
				}
			}
		} else if (name.equals("LatestHour1")) {
			for (City c : ranked(x -> index(cityAt(x, now), false)[7])) {
				out.add(report(c, now, false));
			}
		} else if (name.equals("AttentionCityData_LatestHour")) {
			Matcher m = Pattern.compile("[^\\[\\]\",\\s]+").matcher(p.get("CantonCodeList"));
			while (m.find()) {
				City c = byCode(m.group());
				if (c != null) {
					out.add(report(c, now, false));
				}
			}
		} else if (name.equals("CantonMonitorSite")) {
			City c = byCode(p.get("CityCode"));
			if (c == null) {
				return "[]";
			}
			double lon = Double.parseDouble(p.get("lon")), lat = Double.parseDouble(p.get("lat"));
			for (Site s : c.sites) {
				double[] v = siteAt(s, now);
				int[] ix = index(v, false);
				int lv = level(ix[7]);
				out.add(obj("MonitorSiteCode", s.code, "MonitorSiteName", s.name, "MonitorTime", date(now),
						"LatestAQIValue", "" + ix[7], "AQILevel", "" + lv, "AQIType", LEVEL_TYPE[lv - 1], "AQIColor", LEVEL_COLOR[lv - 1],
						"PrimaryPollutantCode", primary(ix, false), "LatestHourValue", fmt(PM25, v), "LatestSO2Value", fmt(SO2, v),
						"LatestNO2Value", fmt(NO2, v), "LatestCOValue", fmt(CO, v), "LatestO3Value", fmt(O3, v), "LatestO38Value", fmt(O38, v),
						"LatestPM10Value", fmt(PM10, v), "Longitude", s.lon, "Latitude", s.lat,
						"DeuceDistance", String.format(Locale.ROOT, "%.1f", distance(lat, lon, Double.parseDouble(s.lat), Double.parseDouble(s.lon)))));
			}
			return "[{\"SiteList\":" + arr(out) + "}]";
		} else if (name.equals("Hour_History")) {
			City c = byCode(p.get("CityCode"));
			if (c != null) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
				long from = f.parse(p.get("DateTimeFrom")).getTime(), to = f.parse(p.get("DateTimeTo")).getTime();
				long t = trunc(from, false);
				for (t = t < from ? t + HOUR : t; t <= to; t += HOUR) {
					double[] v = cityAt(c, t);
					out.add(obj("MonitorTime", date(t), "LatestAQIValue", "" + index(v, false)[7], "LatestPM25Value", fmt(PM25, v),
							"LatestSO2Value", fmt(SO2, v), "LatestNO2Value", fmt(NO2, v), "LatestCOValue", fmt(CO, v),
							"LatestO3Value", fmt(O3, v), "LatestO38Value", fmt(O38, v), "LatestPM10Value", fmt(PM10, v)));
				}
			}
		} else if (name.equals("LatestDay")) {
			long yesterday = addDays(trunc(now, true), -1);
			for (City c : ranked(x -> index(mean(x, yesterday, 24), true)[7])) {
				out.add(report(c, yesterday, true));
			}
		} else if (name.equals("LatestMonth")) {
			int days = cal(now).get(Calendar.DAY_OF_MONTH) - 1;
			long first = addDays(trunc(now, true), -days);
			Map<City, Integer> good = new HashMap<City, Integer>();
			for (City c : cities) {
				int count = 0;
				for (int d = 0; d < days; d++) {
					if (index(mean(c, addDays(first, d), 24), true)[7] <= 100) {
						count++;
					}
				}
				good.put(c, count);
			}
			for (City c : ranked(x -> -good.get(x))) {
				out.add(obj("CantonCode", c.code, "CantonName", shortName(c.name), "AQICount", "" + good.get(c)));
			}
			return "{\"UpdateTime\":" + q(date(now)) + ",\"EntityList\":" + arr(out) + "}";
		} else { // CityWeatherHour
			String n = p.get("CantonName");
			for (City c : cities) {
				if (c.name.equals(n) || shortName(c.name).equals(n)) {
					double max = -1e9, min = 1e9;
					for (long t = now - 23 * HOUR; t <= now; t += HOUR) {
						double v = cityAt(c, t)[TEMP];
						max = Math.max(max, v);
						min = Math.min(min, v);
					}
					out.add(obj("TemperMax", "" + Math.round(max), "TemperMin", "" + Math.round(min)));
					break;
				}
			}
		}
		return arr(out);
	}

	/** The cities by a key, lowest first; equal keys keep the data file's order. */
	static List<City> ranked(ToIntFunction<City> key) {
		Map<City, Integer> keys = new HashMap<City, Integer>();
		for (City c : cities) {
			keys.put(c, key.applyAsInt(c));
		}
		List<City> list = new ArrayList<City>(cities);
		list.sort(Comparator.comparing(keys::get));
		return list;
	}

	/** Report record of a city at hour t, or for the day starting at t. */
	static String report(City c, long t, boolean daily) {
		double[] v = daily ? mean(c, t, 24) : cityAt(c, t);
		double[] v24 = daily ? v : mean(c, t - 23 * HOUR, 24);
		int[] ix = index(v, daily);
		StringBuilder codes = new StringBuilder(), names = new StringBuilder();
		double lon = 0, lat = 0;
		for (Site s : c.sites) {
			codes.append(codes.length() > 0 ? "," : "").append(s.code);
			names.append(names.length() > 0 ? "," : "").append(s.name);
			lon += Double.parseDouble(s.lon) / c.sites.size();
			lat += Double.parseDouble(s.lat) / c.sites.size();
		}
		return obj("CantonCode", c.code, "CantonName", shortName(c.name), "StationsCode", codes.toString(), "StationsName", names.toString(),
				"MonitorTime", date(t), "LatestAQIValue", "" + ix[7], "PrimaryPollutantCode", primary(ix, daily),
				"LatestPM25Value", fmt(PM25, v), "LatestPM25Value_24", fmt(PM25, v24), "IPM25", "" + ix[PM25],
				"LatestSO2Value", fmt(SO2, v), "ISO2", "" + ix[SO2], "LatestNO2Value", fmt(NO2, v), "INO2", "" + ix[NO2],
				"LatestCOValue", fmt(CO, v), "ICO", "" + ix[CO], "LatestO3Value", fmt(O3, v), "IO3", "" + ix[O3],
				"LatestO38Value", fmt(O38, v), "IO38", "" + ix[O38], "LatestPM10Value", fmt(PM10, v), "LatestPM10Value_24", fmt(PM10, v24),
				"IPM10", "" + ix[PM10], "Longitude", "" + Math.round(lon * 1e4) / 1e4, "Latitude", "" + Math.round(lat * 1e4) / 1e4,
				"Temperature", fmt(TEMP, v));
	}

	/** Site readings at hour t, rounded as shown. */
	static double[] siteAt(Site s, long t) {
		Calendar cal = cal(t);
		// One factor scales every pollutant of every site, so readings keep the file's proportions
		// and repeat whenever the hour of day and the day of month are the same.
		double f = hourF[cal.get(Calendar.HOUR_OF_DAY)] * dayF[cal.get(Calendar.DAY_OF_MONTH) - 1];
		double[] v = new double[7];
		for (int i = 0; i < 7; i++) {
			v[i] = round(i, s.base[i] * f);
		}
		return v;
	}

	/** City values at hour t: means of its sites, plus the temperature. */
	static double[] cityAt(City c, long t) {
		double[] v = new double[8];
		for (Site s : c.sites) {
			double[] sv = siteAt(s, t);
			for (int i = 0; i < 7; i++) {
				v[i] += sv[i] / c.sites.size();
			}
		}
		v[TEMP] = c.temp + tempOff[cal(t).get(Calendar.HOUR_OF_DAY)];
		for (int i = 0; i < 8; i++) {
			v[i] = round(i, v[i]);
		}
		return v;
	}

	/** Means of a city's hourly values over n hours from t. */
	static double[] mean(City c, long t, int n) {
		double[] v = new double[8];
		for (int h = 0; h < n; h++) {
			double[] hv = cityAt(c, t + h * HOUR);
			for (int i = 0; i < 8; i++) {
				v[i] += hv[i] / n;
			}
		}
		for (int i = 0; i < 8; i++) {
			v[i] = round(i, v[i]);
		}
		return v;
	}

	static double round(int i, double x) {
		return i == CO ? Math.round(x * 1000) / 1000.0 : Math.round(x);
	}

	static String fmt(int i, double[] v) {
		return i == CO ? String.format(Locale.ROOT, "%.3f", v[i]) : "" + Math.round(v[i]);
	}

	/** IAQIs in value order, then the AQI at [7]. */
	static int[] index(double[] v, boolean daily) {
		int[] ix = new int[8];
		ix[PM25] = iaqi(v[PM25], BP_PM25);
		ix[PM10] = iaqi(v[PM10], BP_PM10);
		ix[SO2] = iaqi(v[SO2], daily || v[SO2] > 800 ? BP_SO2_24H : BP_SO2_1H);
		ix[NO2] = iaqi(v[NO2], daily ? BP_NO2_24H : BP_NO2_1H);
		ix[CO] = iaqi(v[CO], daily ? BP_CO_24H : BP_CO_1H);
		ix[O3] = iaqi(v[O3], BP_O3_1H);
		ix[O38] = v[O38] > 800 ? ix[O3] : iaqi(v[O38], BP_O3_8H);
		for (int i = 0; i < 6; i++) {
			ix[7] = Math.max(ix[7], part(ix, i, daily));
		}
		return ix;
	}

	/** The i-th part of the AQI: O3 means O3 8h for daily values. */
	static int part(int[] ix, int i, boolean daily) {
		return i == O3 && daily ? ix[O38] : ix[i];
	}

	static int iaqi(double c, double[] bp) {
		for (int i = 1; i < bp.length; i++) {
			if (c <= bp[i]) {
				return (int) Math.ceil((IAQI[i] - IAQI[i - 1]) * (c - bp[i - 1]) / (bp[i] - bp[i - 1]) + IAQI[i - 1] - 1e-9);
			}
		}
		return 500;
	}

	static String primary(int[] ix, boolean daily) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6 && ix[7] > 50; i++) {
			if (part(ix, i, daily) == ix[7]) {
				sb.append(sb.length() > 0 ? "," : "").append(NAMES[i]);
			}
		}
		return sb.toString();
	}

	static int level(int aqi) {
		return aqi <= 50 ? 1 : aqi <= 100 ? 2 : aqi <= 150 ? 3 : aqi <= 200 ? 4 : aqi <= 300 ? 5 : 6;
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(a));
	}

	static City byCode(String code) {
		for (City c : cities) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}

	static String shortName(String name) {
		return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
	}

	static Calendar cal(long t) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(t);
		return cal;
	}

	/** t truncated to the hour, or to the day. */
	static long trunc(long t, boolean day) {
		Calendar cal = cal(t);
		cal.set(Calendar.HOUR_OF_DAY, day ? 0 : cal.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	static long addDays(long t, int days) {
		Calendar cal = cal(t);
		cal.add(Calendar.DATE, days);
		return cal.getTimeInMillis();
	}

	static String date(long t) {
		return "/Date(" + t + ")/";
	}

	/** JSON object of string values from key, value pairs. */
	static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(q(kv[i])).append(':').append(q(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	static String arr(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
