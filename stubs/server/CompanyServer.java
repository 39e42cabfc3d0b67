/*
 * Stand-in of the company server that the app talks to at Splash.getBaseUrl(). The real server can't be
 * had, so this small replacement does its work on its own data (stubs/data.txt: users, regions,
 * shops, menu groups, goods and the current version) and keeps what the app sends it (payments,
 * orders, questions) while it runs. It answers GET, and POST forms, to /<any path>/NAME.php with
 * plain text: rows joined by "~", fields by "^"; "no" refuses.
 *
 * It speaks HTTPS with the key that -Djavax.net.ssl.keyStore names (README: Stand-in).
 *
 * Alone: java stubs/server/CompanyServer.java [data file] [port]   (defaults stubs/data.txt, 443)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class CompanyServer {
    static final DateTimeFormatter SANA = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter VAQT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    /** A payment or an order as received: its shop, user, amount and day. */
    public static class Yozuv {
        public final String dokon, user, raqam;
        public final BigDecimal summa;
        public final LocalDate sana;
        public final Map<String, BigDecimal> tovarlar = new HashMap<>();

        Yozuv(String dokon, String user, String raqam, BigDecimal summa, LocalDate sana) {
            this.dokon = dokon;
            this.user = user;
            this.raqam = raqam;
            this.summa = summa;
            this.sana = sana;
        }
    }

    public String version = "";
    final Map<String, String[]> users = new LinkedHashMap<>();
    final Map<String, String[]> regions = new LinkedHashMap<>();
    final Map<String, String[]> shops = new LinkedHashMap<>();
    final Map<String, String[]> menus = new LinkedHashMap<>();
    final Map<String, String[]> goods = new LinkedHashMap<>();
    public final List<Yozuv> payments = new ArrayList<>();
    public final Map<String, Yozuv> orders = new LinkedHashMap<>();
    final List<String> answers = new ArrayList<>();
    private final HttpsServer http;

    public CompanyServer(Path data, int port) throws IOException, GeneralSecurityException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\^", -1);
            Map<String, String[]> table = Map.of("user", users, "region", regions, "shop", shops, "menu", menus, "good", goods).get(f[0]);
            if (table != null) table.put(f[1], f);
            else if (f[0].equals("version")) version = f[1];
        }
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // TLS with the key of -Djavax.net.ssl.keyStore (the build makes target/stub-tls.p12)
        http.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        new CompanyServer(Paths.get(args.length > 0 ? args[0] : "stubs/data.txt"), args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("Stand-in company server is listening");
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        String answer;
        synchronized (this) {
            answer = answer(name, p);
        }
        byte[] body = (answer == null ? "no" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String text, Map<String, String> p) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private String answer(String name, Map<String, String> p) {
        String now = LocalDateTime.now().format(VAQT);
        switch (name) {
            case "get_version":
                return version;
            case "g_reg": {
                for (String[] u : users.values()) {
                    if (u[3].equals(p.get("tel")) && u[4].equals(p.get("parol"))) {
                        return String.join("^", u[1], u[2], u[3], u[4], u[5], u[7], u[8], u[9], u[10], u[11], u[12], u[13], u[14], u[15]);
                    }
                }
                return "no";
            }
            case "gt_usr": {
                String[] u = users.get(p.get("id"));
                if (u == null) return "no";
                return String.join("^", u[1], u[2], u[3], u[4], u[5], u[6], u[8], u[9], u[10], u[11], u[12], u[13], u[14], u[15]);
            }
            case "gt_tvr": {
                List<String> rows = new ArrayList<>();
                for (String[] g : goods.values()) {
                    rows.add(String.join("^", String.valueOf(rows.size() + 1), g[1], g[3], g[2], g[4], g[5], text(stock(g[1])), now, g[7], g[8], g[9]));
                }
                return String.join("~", rows);
            }
            case "gt_mnu": {
                List<String> rows = new ArrayList<>();
                for (String[] m : menus.values()) {
                    long soni = goods.values().stream().filter(g -> g[2].equals(m[1])).count();
                    rows.add(String.join("^", String.valueOf(rows.size() + 1), m[1], m[2], String.valueOf(soni)));
                }
                return String.join("~", rows);
            }
            case "gt_rgn": {
                String[] u = users.get(p.get("id"));
                if (u == null) return "no";
                List<String> rows = new ArrayList<>();
                for (String id : u[8].split(":")) {
                    if (regions.containsKey(id)) rows.add(String.join("^", String.valueOf(rows.size() + 1), id, regions.get(id)[2]));
                }
                return String.join("~", rows);
            }
            case "gt_dkn": {
                String[] u = users.get(p.get("user"));
                if (u == null) return "no";
                List<String> rows = new ArrayList<>();
                for (String id : u[9].split(":")) {
                    String[] s = shops.get(id);
                    if (s != null) rows.add(String.join("^", String.valueOf(rows.size() + 1), s[2], s[1], s[3], text(debt(id, null)), now, s[5], s[6], s[7]));
                }
                return String.join("~", rows);
            }
            case "gt_z_raqam": {
                int raqam = 0;
                for (Yozuv o : orders.values()) {
                    if (o.user.equals(p.get("us_id"))) raqam = Math.max(raqam, Integer.parseInt(o.raqam.split("_")[0]));
                }
                return String.valueOf(raqam + 1);
            }
            case "in_tlv": {
                if (!shops.containsKey(p.get("dok_id"))) return "no";
                LocalDate sana;
                try {
                    sana = LocalDate.parse(p.get("vaqti").substring(9), SANA);
                } catch (RuntimeException e) {
                    sana = LocalDate.now();
                }
                payments.add(new Yozuv(p.get("dok_id"), p.get("us_id"), "", new BigDecimal(p.get("summa")), sana));
                return "ok";
            }
            case "in_zakaz":
                return order(p.get("malumot"));
            case "in_svl": {
                String javob = question(p.get("user_id"), p.getOrDefault("sorov_turi", ""), p.getOrDefault("sorov_izox", ""), now);
                if (javob == null) return "no";
                answers.add(javob);
                return String.valueOf(answers.size());
            }
            case "gt_jvb": {
                try {
                    return answers.get(Integer.parseInt(p.get("sorov_id")) - 1);
                } catch (RuntimeException e) {
                    return "no";
                }
            }
            default:
                return null;
        }
    }

    /** "number_letter^user^shop^pay kind^lat^lon~good^qty^price@good^qty^price@..." */
    private String order(String malumot) {
        try {
            String[] qism = malumot.split("~");
            String[] bosh = qism[0].split("\\^");
            if (orders.containsKey(bosh[0])) return "ok";
            if (!shops.containsKey(bosh[2])) return "no";
            Map<String, BigDecimal> tovarlar = new HashMap<>();
            BigDecimal summa = BigDecimal.ZERO;
            for (String qator : qism.length > 1 ? qism[1].split("@") : new String[0]) {
                String[] f = qator.split("\\^");
                if (f.length < 3) continue;
                tovarlar.merge(f[0], new BigDecimal(f[1]), BigDecimal::add);
                summa = summa.add(new BigDecimal(f[1]).multiply(new BigDecimal(f[2])));
            }
            Yozuv order = new Yozuv(bosh[2], bosh[1], bosh[0], summa, LocalDate.now());
            order.tovarlar.putAll(tovarlar);
            orders.put(bosh[0], order);
            return "ok";
        } catch (RuntimeException e) {
            return "no";
        }
    }

    private String question(String user, String turi, String izox, String now) {
        switch (turi) {
            case "1":
                return goods.containsKey(izox) ? text(stock(izox)) + "~" + now : null;
            case "2":
                return shops.containsKey(izox) ? text(debt(izox, null)) + "~" + now : null;
            case "3": {
                BigDecimal tolov = BigDecimal.ZERO, buyurtma = BigDecimal.ZERO;
                for (Yozuv y : payments) if (y.user.equals(user) && y.sana.equals(LocalDate.now())) tolov = tolov.add(y.summa);
                for (Yozuv y : orders.values()) if (y.user.equals(user) && y.sana.equals(LocalDate.now())) buyurtma = buyurtma.add(y.summa);
                return text(tolov) + "~" + text(buyurtma) + "~" + now;
            }
            case "8":
                return reconciliation(izox);
            default:
                return null;
        }
    }

    /** The shop's opening debt plus its orders less its payments, counting days before gacha (all when null). */
    BigDecimal debt(String dokon, LocalDate gacha) {
        BigDecimal qarz = new BigDecimal(shops.get(dokon)[4]);
        for (Yozuv o : orders.values()) if (o.dokon.equals(dokon) && (gacha == null || o.sana.isBefore(gacha))) qarz = qarz.add(o.summa);
        for (Yozuv y : payments) if (y.dokon.equals(dokon) && (gacha == null || y.sana.isBefore(gacha))) qarz = qarz.subtract(y.summa);
        return qarz;
    }

    BigDecimal stock(String tovar) {
        BigDecimal qoldiq = new BigDecimal(goods.get(tovar)[6]);
        for (Yozuv o : orders.values()) qoldiq = qoldiq.subtract(o.tovarlar.getOrDefault(tovar, BigDecimal.ZERO));
        return qoldiq;
    }

    /** "start#end#shop", dates as dd.MM.yyyy: the shop's balance, orders and payments over those days as HTML. */
    private String reconciliation(String izox) {
        try {
            String[] f = izox.split("#");
            LocalDate boshi = LocalDate.parse(f[0], SANA), oxiri = LocalDate.parse(f[1], SANA);
            String[] dokon = shops.get(f[2]);
            BigDecimal qoldiq = debt(f[2], boshi);
            StringBuilder html = new StringBuilder("<html><body><h3>Акт сверка: " + dokon[3] + "</h3><p>" + f[0] + " - " + f[1]
                    + "</p><table border=1><tr><th>Сана</th><th>Ҳужжат</th><th>Сумма</th></tr><tr><td>" + f[0]
                    + "</td><td>Бошланғич қолдиқ</td><td>" + text(qoldiq) + "</td></tr>");
            List<Yozuv> yozuvlar = new ArrayList<>(orders.values());
            yozuvlar.addAll(payments);
            yozuvlar.sort((a, b) -> a.sana.compareTo(b.sana));
            for (Yozuv y : yozuvlar) {
                if (!y.dokon.equals(f[2]) || y.sana.isBefore(boshi) || y.sana.isAfter(oxiri)) continue;
                boolean buyurtma = !y.raqam.equals("");
                qoldiq = buyurtma ? qoldiq.add(y.summa) : qoldiq.subtract(y.summa);
                html.append("<tr><td>").append(y.sana.format(SANA)).append("</td><td>")
                        .append(buyurtma ? "Буюртма № " + y.raqam : "Тўлов").append("</td><td>")
                        .append(buyurtma ? "" : "-").append(text(y.summa)).append("</td></tr>");
            }
            return html.append("<tr><td>").append(f[1]).append("</td><td>Охирги қолдиқ</td><td>").append(text(qoldiq))
                    .append("</td></tr></table></body></html>").toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String text(BigDecimal son) {
        return son.stripTrailingZeros().toPlainString();
    }
}
